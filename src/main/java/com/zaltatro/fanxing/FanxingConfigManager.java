package com.zaltatro.fanxing;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The live module's settings, read through the app's config manager under the "fanxing." keys once
 * the live main page starts its services.
 */
public class FanxingConfigManager {
    private static final FanxingConfigManager INSTANCE = new FanxingConfigManager();

    private volatile boolean inited;

    public static FanxingConfigManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public String getString(String name, String defValue) {
        return ConfigManager.getInstance().getString(new ConfigKey("fanxing." + name), defValue);
    }

    public int getInt(String name, int defValue) {
        return ConfigManager.getInstance().getInt(new ConfigKey("fanxing." + name), defValue);
    }
}
