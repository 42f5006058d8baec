package com.zaltatro.framework.router.service;

import net.wequick.small.g_2;

/**
 * The services that plugin bundles offer the app: a bundle's entry class that implements the
 * interface is registered under it (in RouterHolder), and callers look it up by the interface.
 */
public class PluginServiceRegistry {
    private static final PluginServiceRegistry INSTANCE = new PluginServiceRegistry();

    public static PluginServiceRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the bundle's entry class under type when it implements it; nothing when the bundle
     * isn't loaded or its entry offers another type.
     */
    public <T> void register(Class<T> type, g_2 bundle) {
        if (type == null || bundle == null) {
            return;
        }
        try {
            Class<?> entry = Class.forName(bundle.d());
            if (type.isAssignableFrom(entry)) {
                RouterHolder.getInstance().register(type, type.cast(entry.newInstance()));
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | RuntimeException e) {
            // the bundle is not loaded, or its entry can't be made
        }
    }

    /** The service registered under type, or null. */
    public <T> T get(Class<T> type) {
        return RouterHolder.getInstance().getService(type);
    }
}
