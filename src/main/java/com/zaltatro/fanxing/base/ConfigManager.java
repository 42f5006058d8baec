package com.zaltatro.fanxing.base;

/**
 * The live module's own saved values (download records and the like), kept in one named store of
 * {@link com.zaltatro.common.utils.ConfigManager}.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private com.zaltatro.common.utils.ConfigManager store() {
        return com.zaltatro.common.utils.ConfigManager.get("fanxing_config");
    }

    public int getInt(String key, int defValue) {
        return store().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public void putInt(String key, int value) {
        store().putInt(key, value);
    }

    public void putLong(String key, long value) {
        store().putLong(key, value);
    }

    public void putString(String key, String value) {
        store().putString(key, value);
    }
}
