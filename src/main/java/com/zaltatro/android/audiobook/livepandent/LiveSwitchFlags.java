/*
 * Reads two remote switches from RegulationManager, the star widget switch and the star radio
 * switch, passing false as each one's default.
 */
package com.zaltatro.android.audiobook.livepandent;

import com.zaltatro.fanxing.abtest.RegulationManager;
import com.zaltatro.fanxing.config.FanxingKeys;

/**
 * 繁星直播相关开关
 */
public class LiveSwitchFlags {

    public static boolean isStarPandentEnabled() {
        return RegulationManager.getInstance().isEnabled(FanxingKeys.STAR_PANDENT_KEY, false);
    }

    public static boolean isStarRadioEnabled() {
        return RegulationManager.getInstance().isEnabled(FanxingKeys.STAR_RADIO_KEY, false);
    }
}
