package com.zaltatro.common.player.core.status;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Whether the player runs in low-quality mode (setting player_low_quality_mode): MVs then play at the lowest quality. */
public class PlayerStatusChecker {
    private static final ConfigKey LOW_QUALITY_MODE = new ConfigKey("player_low_quality_mode");

    public static boolean isLowQualityMode() {
        return ConfigManager.getInstance().getBoolean(LOW_QUALITY_MODE, false);
    }
}
