package com.zaltatro.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A table of config values by key. It starts from the JSON shipped as a raw resource, then lays
 * over it the values that updates from the server brought, which are kept in a file of the app.
 * Values are kept as text and read as the type the caller asks for; an unset key gives the
 * caller's default.
 */
public abstract class AbstractConfigManager {

    private static final String TAG = "ConfigManager";

    /** Every value by its key's name, as text (objects and arrays as their JSON). */
    protected final Map<String, String> configMap = new ConcurrentHashMap<>();

    /** The updates kept so far, and the file they are written to first. */
    protected File configFile;
    protected File tmpFile;

    private volatile boolean loaded;

    // ---- what a manager says about itself

    protected abstract Context getContext();

    protected abstract String getConfigName();

    /** The raw resource with the shipped values; the managers name it under either name. */
    protected int getResId() {
        return 0;
    }

    protected int getRawResId() {
        return getResId();
    }

    protected String getTempFileName() {
        return getConfigName() + ".tmp";
    }

    protected String getTmpFileName() {
        return getTempFileName();
    }

    /** Whether updates may be applied now. */
    protected boolean isUpdateAllowed() {
        return true;
    }

    protected boolean isEnabled() {
        return isUpdateAllowed();
    }

    /** Written to the log with a load that fails, to tell the builds apart. */
    protected String getDexFailReport() {
        return "";
    }

    protected String getDexFailInfo() {
        return getDexFailReport();
    }

    /** A manager that only holds what it ships with. */
    public boolean isLocalOnly() {
        return false;
    }

    /** Whether the manager asks the server for updates itself. */
    public boolean supportsRemoteUpdate() {
        return !isLocalOnly();
    }

    // ---- loading

    private void ensureLoaded() {
        if (!loaded) {
            synchronized (this) {
                if (!loaded && getContext() != null) {
                    init();
                    loaded = true;
                }
            }
        }
    }

    /** Reads the shipped values, then the kept updates over them. */
    protected void init() {
        File dir = getContext().getFilesDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        configFile = new File(dir, getConfigName());
        tmpFile = new File(dir, getTmpFileName());
        loadConfigFromRaw();
        loadLocalConfig();
    }

    protected void loadConfigFromRaw() {
        int resId = getRawResId();
        if (resId == 0) {
            return;
        }
        InputStream in = null;
        try {
            in = getContext().getResources().openRawResource(resId);
            putAll(new JSONObject(new String(FileUtils2.readBytes(in), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DebugLog.e(TAG, getConfigName() + " raw config unreadable " + getDexFailInfo());
            DebugLog.e(e);
        } finally {
            CursorUtils.closeQuietly(in);
        }
    }

    protected void loadLocalConfig() {
        String text = configFile == null ? null : FileUtils2.readText(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            putAll(new JSONObject(text));
        } catch (Exception e) {
            DebugLog.e(TAG, getConfigName() + " kept config unreadable " + getDexFailInfo());
            DebugLog.e(e);
        }
    }

    private void putAll(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                configMap.remove(key);
            } else {
                configMap.put(key, value.toString());
            }
        }
    }

    /**
     * Keeps the values of an update: merged into the kept file (written to the temp file first, then
     * moved over it) and into the table. False when updates are not allowed now or the file can't
     * be written.
     */
    public boolean applyConfig(JSONObject input) throws Exception {
        if (input == null || !isEnabled()) {
            return false;
        }
        ensureLoaded();
        if (configFile == null) {
            return false;
        }
        String kept = FileUtils2.readText(configFile.getAbsolutePath());
        JSONObject merged = TextUtils.isEmpty(kept) ? new JSONObject() : new JSONObject(kept);
        Iterator<String> keys = input.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            merged.put(key, input.opt(key));
        }
        if (!FileUtils2.writeText(tmpFile.getAbsolutePath(), merged.toString())
                || !tmpFile.renameTo(configFile)) {
            return false;
        }
        putAll(input);
        return true;
    }

    /** Reads everything again, from the shipped values and the kept file. */
    public void refreshCache() {
        synchronized (this) {
            configMap.clear();
            loaded = false;
        }
        ensureLoaded();
    }

    /** The file the updates are kept in. */
    public File getFile() {
        ensureLoaded();
        return configFile;
    }

    // ---- reading

    /** The value's text as this manager holds it; null when unset. */
    public String getValue(String key) {
        return key == null ? null : configMap.get(key);
    }

    private String raw(ConfigKey key) {
        ensureLoaded();
        if (key == null) {
            return null;
        }
        String value = getValue(key.name);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public String get(String key) {
        ensureLoaded();
        String value = getValue(key);
        return value == null ? "" : value;
    }

    /** A copy of every configured key with its value; keys without a value are left out. */
    public java.util.HashMap<ConfigKey, ConfigValue> getConfigMap() {
        ensureLoaded();
        java.util.HashMap<ConfigKey, ConfigValue> map = new java.util.HashMap<>();
        for (Map.Entry<String, String> entry : configMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                map.put(new ConfigKey(entry.getKey()), new ConfigValue(entry.getValue()));
            }
        }
        return map;
    }

    public boolean contains(ConfigKey key) {
        return raw(key) != null;
    }

    public String getString(ConfigKey key, String defValue) {
        String value = raw(key);
        return value == null ? defValue : value;
    }

    public String getString(ConfigKey key) { return getString(key, ""); }
    public String getValue(ConfigKey key) { return getString(key, ""); }
    public String getConfig(ConfigKey key) { return getString(key, ""); }
    public String getConfigValue(ConfigKey key) { return getString(key, ""); }
    public String getConfigString(ConfigKey key) { return getString(key, ""); }
    public String getStringValue(ConfigKey key) { return getString(key, ""); }
    public String getConfigUrl(ConfigKey key) { return getString(key, ""); }
    public String getBaseUrl(ConfigKey key) { return getString(key, ""); }
    public String getValueByKey(ConfigKey key) { return getString(key, ""); }
    public String getExtConfig(ConfigKey key) { return getString(key, ""); }
    public String load(ConfigKey key) { return getString(key, ""); }

    public int getInt(ConfigKey key, int defValue) {
        String value = raw(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    public int getInt(ConfigKey key) { return getInt(key, 0); }
    public int getIntValue(ConfigKey key, int defValue) { return getInt(key, defValue); }
    public int getIntValue(ConfigKey key) { return getInt(key, 0); }
    public int getConfigInt(ConfigKey key, int defValue) { return getInt(key, defValue); }
    public int getConfigInt(ConfigKey key) { return getInt(key, 0); }
    public int getIntConfig(ConfigKey key) { return getInt(key, 0); }
    public int getIntOrDefault(ConfigKey key, int defValue) { return getInt(key, defValue); }
    public int getConfig(ConfigKey key, int defValue) { return getInt(key, defValue); }
    public int getConfigName(ConfigKey key) { return getInt(key, 0); }

    public long getLong(ConfigKey key, long defValue) {
        String value = raw(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(ConfigKey key) { return getLong(key, 0L); }

    public float getFloat(ConfigKey key, float defValue) {
        String value = raw(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public float getFloat(ConfigKey key) { return getFloat(key, 0f); }
    public float getFloatValue(ConfigKey key) { return getFloat(key, 0f); }

    /** "1" and "true" are on, "0" and "false" off; anything else gives the default. */
    public boolean getBoolean(ConfigKey key, boolean defValue) {
        String value = raw(key);
        if (value == null) {
            return defValue;
        }
        value = value.trim();
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }

    public boolean getBoolean(ConfigKey key) { return getBoolean(key, false); }
    public boolean getBooleanOrDefault(ConfigKey key, boolean defValue) { return getBoolean(key, defValue); }
    public boolean getAsBoolean(ConfigKey key) { return getBoolean(key, false); }
    public boolean isEnabled(ConfigKey key) { return getBoolean(key, false); }
    public boolean isFeatureOn(ConfigKey key) { return getBoolean(key, false); }

    /** A JSON array of texts, or texts split at commas; an empty array when unset. */
    public String[] getStringArray(ConfigKey key) {
        String value = raw(key);
        if (value == null) {
            return new String[0];
        }
        value = value.trim();
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                String[] out = new String[array.length()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = array.optString(i);
                }
                return out;
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
        return value.split("\\s*,\\s*");
    }

    public String[] getUrls(ConfigKey key) { return getStringArray(key); }
    public String[] getConfigUrls(ConfigKey key) { return getStringArray(key); }
    public String[] getConfigArray(ConfigKey key) { return getStringArray(key); }
    public String[] getKeyValues(ConfigKey key) { return getStringArray(key); }

    // ---- values set in the app itself, for this run

    public void putString(String key, String value) {
        ensureLoaded();
        if (value == null) {
            configMap.remove(key);
        } else {
            configMap.put(key, value);
        }
    }

    public void putBoolean(String key, boolean value) { putString(key, value ? "1" : "0"); }
    public void putInt(String key, int value) { putString(key, String.valueOf(value)); }
    public void putLong(String key, long value) { putString(key, String.valueOf(value)); }
}
