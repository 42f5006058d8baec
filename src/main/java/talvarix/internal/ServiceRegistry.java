package talvarix.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The SDK's services by type. Each is registered as a Lazy and made on the first get; later gets
 * give the same object. Registering a type again replaces it.
 */
@SdkMark(code = 58)
public final class ServiceRegistry {
    private static final Map<Class<?>, Lazy<?>> factories = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ServiceRegistry() {
    }

    public static void register(Class<?> type, Lazy<?> factory) {
        synchronized (factories) {
            services.remove(type);
            factories.put(type, factory);
        }
    }

    /** The service of type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service != null) {
            return (T) service;
        }
        synchronized (factories) {
            service = services.get(type);
            if (service == null) {
                Lazy<?> factory = factories.get(type);
                service = factory == null ? null : factory.get();
                if (service != null) {
                    services.put(type, service);
                }
            }
        }
        return (T) service;
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }

    public static <T> T find(Class<T> type) {
        return get(type);
    }

    /** Makes sure the core services are registered. */
    public static void init() {
        ServiceRegistry3.getInstance().registerCoreServices();
    }

}
