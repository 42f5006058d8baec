/*
 * Static checks that gate the asset recommendation: a config switch and a seven-day interval
 * measured from a close time stored in settings. markRecommendShown asks settings to record that
 * time.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.concurrent.TimeUnit;

public class RecommendPrefs {
    private static final long RECOMMEND_INTERVAL = TimeUnit.DAYS.toMillis(7);

    public static boolean isFeatureEnabled() {
        return ConfigManager.getInstance().getBoolean(ConfigKeys.ASSET_REC_SWITCH);
    }

    public static boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        long lastShown = SettingPreferences.getInstance().getCloseAssetRecTime();
        // For a stored time 8 days ago this returns true, and for 3 days ago false; because of
        // Math.abs, a stored time 10 days in the future also returns true.
        return Math.abs(now - lastShown) >= RECOMMEND_INTERVAL;
    }

    public static void markRecommendShown() {
        SettingPreferences.getInstance().recordCloseAssetRecTime();
    }
}
