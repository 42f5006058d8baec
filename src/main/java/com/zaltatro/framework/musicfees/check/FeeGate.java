package com.zaltatro.framework.musicfees.check;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;

/**
 * The switch that puts the music fee rules in force for playing, downloading and the fee dialogs.
 * It is on unless the delivered config turns the music fee switch off, so a missing config keeps
 * the fee rules in force.
 */
public class FeeGate {

    public static boolean isEnabled() {
        return ConfigManager.getInstance().getInt(ConfigKeys.MUSIC_FEE_SWITCH, 1) == 1;
    }
}
