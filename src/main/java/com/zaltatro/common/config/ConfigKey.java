package com.zaltatro.common.config;

/**
 * The name of one value of the app's config (the config JSON's field name). Keys are equal when
 * their names are.
 */
public class ConfigKey {

    public static final ConfigKey KUQUN_NAME = new ConfigKey("kuqun.name");
    public static final ConfigKey LIVE_TAB_NAMES = new ConfigKey("live.tab_names");
    public static final ConfigKey KUQUN_MAX_COUNT = new ConfigKey("kuqun.max_count");
    public static final ConfigKey KUQUN_FEATURE_SWITCH = new ConfigKey("kuqun.feature_switch");

    /** The field name; name and value are the same text under the names callers use. */
    public final String key;
    public final String name;
    public final String value;

    public ConfigKey(String key) {
        this.key = key;
        this.name = key;
        this.value = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigKey && key.equals(((ConfigKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
