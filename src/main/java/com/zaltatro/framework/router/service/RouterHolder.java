package com.zaltatro.framework.router.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services that modules offer each other by interface: a module registers its implementation,
 * a caller asks for the interface and gets null while no module offers it.
 */
public class RouterHolder {

    private static final RouterHolder INSTANCE = new RouterHolder();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static RouterHolder getInstance() {
        return INSTANCE;
    }

    /** Offers service under type; a later registration of the same type replaces it. */
    public <T> void register(Class<T> type, T service) {
        if (type != null && service != null) {
            services.put(type, service);
        }
    }

    /** The service registered for type, or null. */
    public <T> T getService(Class<T> type) {
        return type == null ? null : type.cast(services.get(type));
    }
}
