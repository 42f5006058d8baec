package com.zaltatro.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches framework members that have no public API, by name. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /** The field of that name declared by the class or the nearest superclass that has one. */
    public static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The value of the named field of the object. */
    public static Object getFieldValue(Object target, String name) throws Exception {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Calls the named method that takes no arguments (args null) or the given ones: on the class
     * itself when target is a Class and the method static, else on the object.
     */
    public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        int count = args == null ? 0 : args.length;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    m.setAccessible(true);
                    boolean isStatic = java.lang.reflect.Modifier.isStatic(m.getModifiers());
                    return m.invoke(isStatic ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
