package com.zaltatro.framework.musicfees.config;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** The fee pages' switches in the delivered config. */
public final class FeesConfigUtils {

    private FeesConfigUtils() {
    }

    /** The switch of the key; defValue without config. */
    public static boolean getConfigBool(ConfigKey key, boolean defValue) {
        return ConfigManager.getInstance().getBoolean(key, defValue);
    }
}
