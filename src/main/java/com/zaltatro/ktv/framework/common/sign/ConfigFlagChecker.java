package com.zaltatro.ktv.framework.common.sign;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

/**
 * Checks of the configured flag value.
 */
public class ConfigFlagChecker {

    /**
     * Check if config flag is 1005.
     */
    public static boolean isConfigFlag1005() {
        // Both checks compare against the same stored integer, so at most one of them is true at a
        // time.
        return ConfigManager.getInstance().getIntConfig(
                ConfigKeys.configFlag) == 1005;
    }

    /**
     * Check if config flag is 2860.
     */
    public static boolean isConfigFlag2860() {
        return ConfigManager.getInstance().getIntConfig(
                ConfigKeys.configFlag) == 2860;
    }
}
