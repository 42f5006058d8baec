package com.zaltatro.common.config;

/** One value of the app's config, as its text; the map of getConfigMap pairs it with its key. */
public class ConfigValue {
    public final String value;

    public ConfigValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
