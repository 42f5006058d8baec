package com.zaltatro.common.player.config.mv;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * The switch for the MV entries of the song lists (the MV button beside a song that has an MV):
 * the config key mv_switch, on unless the config sets it to 0.
 */
public class MvConfig {
    private static final ConfigKey MV_SWITCH = new ConfigKey("mv_switch");

    private MvConfig() {
    }

    public static boolean isMvEnabled() {
        return ConfigManager.getInstance().getInt(MV_SWITCH, 1) != 0;
    }
}
