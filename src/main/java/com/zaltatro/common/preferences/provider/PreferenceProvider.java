package com.zaltatro.common.preferences.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the named preference files. Writes are committed, so their result says
 * whether they reached the file.
 */
public final class PreferenceProvider {

    private PreferenceProvider() {
    }

    private static SharedPreferences file(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return file(context, name).getString(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return file(context, name).getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return file(context, name).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return file(context, name).getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        return file(context, name).getFloat(key, defValue);
    }

    public static boolean put(Context context, String name, String key, String value) {
        return file(context, name).edit().putString(key, value).commit();
    }

    public static boolean put(Context context, String name, String key, int value) {
        return file(context, name).edit().putInt(key, value).commit();
    }

    public static boolean put(Context context, String name, String key, long value) {
        return file(context, name).edit().putLong(key, value).commit();
    }

    public static boolean put(Context context, String name, String key, boolean value) {
        return file(context, name).edit().putBoolean(key, value).commit();
    }

    public static boolean put(Context context, String name, String key, float value) {
        return file(context, name).edit().putFloat(key, value).commit();
    }

    public static boolean remove(Context context, String name, String key) {
        return file(context, name).edit().remove(key).commit();
    }

    public static boolean contains(Context context, String name, String key) {
        return file(context, name).contains(key);
    }

    /** Writes every value of the bundle in one commit; false for a value of another type. */
    public static boolean putAll(Context context, String name, PreferenceBundle bundle) {
        SharedPreferences.Editor editor = file(context, name).edit();
        for (String key : bundle.keys()) {
            Object v = bundle.get(key);
            if (v instanceof String) {
                editor.putString(key, (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(key, (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(key, (Float) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(key, (Boolean) v);
            } else {
                return false;
            }
        }
        return editor.commit();
    }
}
