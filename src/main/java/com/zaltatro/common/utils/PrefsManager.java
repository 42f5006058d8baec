package com.zaltatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * A named preference file of the app (SharedPreferences), one instance per file name. getString
 * gives "" for a key that is not there.
 */
public class PrefsManager {

    private static final Map<String, PrefsManager> INSTANCES = new HashMap<String, PrefsManager>();

    private final String name;

    private PrefsManager(String name) {
        this.name = name;
    }

    public static PrefsManager getInstance(String name) {
        synchronized (INSTANCES) {
            PrefsManager manager = INSTANCES.get(name);
            if (manager == null) {
                manager = new PrefsManager(name);
                INSTANCES.put(name, manager);
            }
            return manager;
        }
    }

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
