package com.idlefish.flutterboost.container;

/**
 * Creates the container lifecycle for a given host.
 */
public interface ContainerFactory {
    /**
     * Returns the lifecycle object that will receive the callbacks for the given host.
     */
    ContainerLifecycle create(ContainerHost host);
}
