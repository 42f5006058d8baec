package com.idlefish.flutterboost.container;

/**
 * This interface defines the skeleton of a Flutter Container
 * {@link ContainerHost} will be passed to the container
 */
public interface FlutterContainer extends ContainerLifecycle {
  String getUniqueId();

  /**
   * Request code this container was opened with, used to match returned results.
   */
  int getRequestCode();

  ContainerHost getHost();
}
