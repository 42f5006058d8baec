/*
 * Decides whether the strengthen bar may show. Its remote switch must be on and the user must not
 * be a music VIP. The bar is also suppressed for users who would get the fee top bar instead:
 * top-bar switch on and user id inside the sample.
 */
package com.zaltatro.framework.musicfees.feestrengthen;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

public class FeeStrengthenConfig {


    public static boolean isFeeStrengthenEnabled() {
        boolean enable;
        enable = ConfigManager.getInstance().isEnabled(ConfigKeys.FEE_STRENGTHEN_BAR_ENABLED);
        if (enable) {
            // The two bars are kept apart for sampled users. For example, with the top bar
            // enabled, sample 30 and user id ending in 45, this gives false.
            enable = !(ConfigManager.getInstance().isEnabled(ConfigKeys.FEE_TOP_BAR_ENABLED) && fitsSampleBucket());
        }
        if (enable) {
            enable = !(UserPrefs.isMusicVipActive());
        }
        return enable;
    }

    /**
     * userID 末尾两整数
     */
    private static boolean fitsSampleBucket() {
        int userIDLastTwoNumberSample = FeeConfigManager.getInstance().getIntValue(FeeConfigKeys.USER_ID_SAMPLE);
        long userID = UserPrefs.getValidUserId();
        // Same bucket rule as FeeSongTopBarUtils: id % 100 compared with the configured sample.
        // For example, id 987612 gives 12, which fails a sample of 30.
        long userIDLastTwoNumber = userID % 100;
        if (DebugLog.enabled) {
            DebugLog.debug("topbar-log-", "fitSampleNumber: userIDLastTwoNumberSample=" + userIDLastTwoNumberSample + " userID=" + userID);
        }
        return userIDLastTwoNumber >= userIDLastTwoNumberSample;
    }

}
