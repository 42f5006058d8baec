package com.zaltatro.common.player.config.quality;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Whether HD is the preferred MV quality (setting mv_prefer_hd); SD is the default. */
public class QualityConfig {
    private static final ConfigKey PREFER_HD = new ConfigKey("mv_prefer_hd");

    public static boolean isHdPreferred() {
        return ConfigManager.getInstance().getBoolean(PREFER_HD, false);
    }
}
