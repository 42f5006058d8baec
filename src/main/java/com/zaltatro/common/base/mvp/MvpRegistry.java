package com.zaltatro.common.base.mvp;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live hosts of MVP views by their class (a player page registers itself from its creation to its
 * destruction), so that parts that know only the class reach the page that is alive.
 */
public final class MvpRegistry {

    private static final Map<Class<?>, WeakReference<Object>> HOSTS = new ConcurrentHashMap<>();

    private MvpRegistry() {
    }

    public static void register(Class<?> cls, Object host) {
        if (cls != null && host != null) {
            HOSTS.put(cls, new WeakReference<>(host));
        }
    }

    /** Removes every entry of the host. */
    public static void unregister(Object host) {
        for (Iterator<WeakReference<Object>> it = HOSTS.values().iterator(); it.hasNext(); ) {
            Object held = it.next().get();
            if (held == null || held == host) {
                it.remove();
            }
        }
    }

    /** The live host registered under the class, or null. */
    public static <T> T get(Class<T> cls) {
        WeakReference<Object> ref = cls == null ? null : HOSTS.get(cls);
        Object host = ref == null ? null : ref.get();
        return cls != null && cls.isInstance(host) ? cls.cast(host) : null;
    }
}
