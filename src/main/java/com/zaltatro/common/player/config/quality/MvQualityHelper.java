package com.zaltatro.common.player.config.quality;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

/** Whether the high MV qualities may be offered (setting mv_high_quality_switch, 1 for on). */
public class MvQualityHelper {

    public static boolean isHighQualityAllowed() {
        return ConfigManager.getInstance().getInt(AppConstants.MV_HIGH_QUALITY_SWITCH, 0) == 1;
    }
}
