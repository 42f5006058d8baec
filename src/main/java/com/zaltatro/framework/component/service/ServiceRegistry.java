package com.zaltatro.framework.component.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects that loaded modules hand in, by the interface that the app reaches them through
 * (the group module's KuqunNavigator, ...). A module registers its object when it is loaded; while
 * a module isn't installed, get gives null.
 */
public class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
