package com.zaltatro.android.ad;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Whether the ad before an MV is switched off (setting mv_patch_ad_block, 1 for blocked). */
public class AdBlockConfig {
    private static final ConfigKey MV_PATCH_AD_BLOCK = new ConfigKey("mv_patch_ad_block");

    public static boolean isMvPatchAdBlocked() {
        return ConfigManager.getInstance().getInt(MV_PATCH_AD_BLOCK, 0) == 1;
    }
}
