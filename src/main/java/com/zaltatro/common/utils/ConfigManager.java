package com.zaltatro.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Small named stores of settings (privacy policy, install, per-feature records): one
 * SharedPreferences file each, opened by its name. Not the app's server config, which is
 * com.zaltatro.common.config.ConfigManager. A store belongs to the running application.
 */
public final class ConfigManager {

    private static final Map<String, ConfigManager> STORES = new HashMap<>();

    private final Context app;
    private final SharedPreferences prefs;

    private ConfigManager(Context app, SharedPreferences prefs) {
        this.app = app;
        this.prefs = prefs;
    }

    public static ConfigManager get(String name) {
        synchronized (STORES) {
            Context context = SystemUtils.getApplicationContext();
            ConfigManager store = STORES.get(name);
            if (store == null || store.app != context) {
                store = new ConfigManager(context, context.getSharedPreferences(name, Context.MODE_PRIVATE));
                STORES.put(name, store);
            }
            return store;
        }
    }

    public static ConfigManager of(String name) { return get(name); }
    public static ConfigManager getSp(String name) { return get(name); }
    public static ConfigManager getInstance(String name) { return get(name); }

    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    public String getString(String key) { return prefs.getString(key, ""); }
    public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    public int getInt(String key) { return prefs.getInt(key, 0); }
    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    public long getLong(String key) { return prefs.getLong(key, 0L); }
    public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
    public void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    public void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
    public void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public void remove(String key) { prefs.edit().remove(key).apply(); }
}
