package com.zaltatro.common.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory copy of the preference files that BasePreference reads first: one table a file
 * name. A miss is null, and the caller then reads the file.
 */
public final class PreferenceStore2 {

    private static final Map<String, Map<String, Object>> FILES = new HashMap<>();

    private PreferenceStore2() {
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    private static synchronized Object get(String name, String key) {
        Map<String, Object> file = FILES.get(name);
        return file == null ? null : file.get(key);
    }

    private static synchronized void put(String name, String key, Object value) {
        Map<String, Object> file = FILES.get(name);
        if (file == null) {
            file = new HashMap<>();
            FILES.put(name, file);
        }
        file.put(key, value);
    }

    private static <T> T typed(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static Integer getInt(String name, String key) { return typed(get(name, key), Integer.class); }
    public static Long getLong(String name, String key) { return typed(get(name, key), Long.class); }
    public static Float getFloat(String name, String key) { return typed(get(name, key), Float.class); }
    public static Boolean getBoolean(String name, String key) { return typed(get(name, key), Boolean.class); }
    public static String getString(String name, String key) { return typed(get(name, key), String.class); }

    public static void putInt(String name, String key, Integer value) { put(name, key, value); }
    public static void putLong(String name, String key, Long value) { put(name, key, value); }
    public static void putFloat(String name, String key, Float value) { put(name, key, value); }
    public static void putBoolean(String name, String key, Boolean value) { put(name, key, value); }
    public static void putString(String name, String key, String value) { put(name, key, value); }

    public static synchronized void remove(String name, String key) {
        Map<String, Object> file = FILES.get(name);
        if (file != null) {
            file.remove(key);
        }
    }
}
