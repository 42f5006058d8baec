package com.zaltatro.common.plugin.loader;

/**
 * Finds a class of a plugin by name. The plugins are built into this app, so the app's own class
 * loader holds them; a class that is not there gives null, so callers skip the feature.
 */
public final class ClassLoaderHelper {

    private ClassLoaderHelper() {
    }

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, false, ClassLoaderHelper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
