package com.zaltatro.common.config;

/** The app's config store under the name some callers use: the config manager of this package. */
public class ConfigStore {

    public static AbstractConfigManager getInstance() {
        return ConfigManager.getInstance();
    }
}
