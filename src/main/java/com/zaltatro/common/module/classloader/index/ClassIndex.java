package com.zaltatro.common.module.classloader.index;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The classes that DynamicClassLoader has already resolved, by name, so that a class asked for
 * again is handed back without another lookup.
 */
public class ClassIndex {
    private final Map<String, Class<?>> classes = new ConcurrentHashMap<>();
    private final ThreadLocal<Class<?>> matched = new ThreadLocal<>();

    /** Whether the class is indexed; if so, getMatchedClass hands it back on this thread. */
    public boolean matches(String className) {
        Class<?> c = className == null ? null : classes.get(className);
        matched.set(c);
        return c != null;
    }

    public Class<?> getMatchedClass() {
        return matched.get();
    }

    public void put(Class<?> c) {
        classes.put(c.getName(), c);
    }
}
