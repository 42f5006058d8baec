/*
 * Decides whether a single-buy badge, label or tag may show for an item by combining delivered
 * on/off switches with SingleBuyLabelV2Util's per-type visibility check on the first string
 * argument. The song and config variants also accept the item when the second string appears in a
 * fee-config list. Most switches are read as "1"/"0" strings through getConfigBool;
 * isSingleBuyConfigOn and isSingleBuyPgEnabled use ConfigManager's boolean reader instead.
 */
package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.utils.SingleBuyLabelV2Util;

public class SingleBuyLabelUtils {
    public static boolean canShowSingleBuyBadge(String str) {
        // The badge switch is off unless delivered as "1"; both badge methods run the same type 4
        // check.
        return getConfigBool(AppConstants.SINGLE_BUY_BADGE_SWITCH, false) && SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_4, str);
    }

    public static boolean canShowSingleBuyBadgeAlt(String str) {
        return getConfigBool(AppConstants.SINGLE_BUY_BADGE_SWITCH, false) && SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_4, str);
    }

    public static boolean canShowSingleBuyLabel(String str) {
        return getConfigBool(AppConstants.SINGLE_BUY_LABEL_SWITCH, false) && SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_1, str);
    }

    public static boolean canShowSingleBuyLabelForSong(String str, String str2) {
        // The song label switch defaults to on. With it on, for example, id "123" found in the
        // song list shows the label without the type 2 check.
        return isSingleBuyLabelEnabled() && (isInSongLabelList(str2) || SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_2, str));
    }

    public static boolean canShowSingleBuyLabelFromConfig(String str, String str2) {
        // Defaults to on when the switch is absent or holds anything but "0" or "1".
        if (getConfigBool(AppConstants.SINGLE_BUY_LABEL_CONFIG_SWITCH, true)) {
            return isInConfigLabelList(str2) || SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_3, str);
        }
        return false;
    }

    public static boolean canShowSingleBuyTag(String str) {
        return getConfigBool(AppConstants.SINGLE_BUY_TAG_SWITCH, false) && SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_1, str);
    }

    // "1" and "0" override the default; any other value keeps it
    public static boolean getConfigBool(ConfigKey configKey, boolean defaultValue) {
        String value = ConfigManager.getInstance().getString(configKey);
        if ("1".equals(value)) {
            return true;
        }
        return "0".equals(value) ? false : defaultValue;
    }

    private static boolean isInSongLabelList(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if ("0".equals(str)) {
            return false;
        }
        String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.SINGLE_BUY_SONG_LIST);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Matching is by substring, so for example id "12" also matches a list holding "3124"; an
        // empty id or "0" never matches.
        return value.contains(str);
    }

    private static boolean isInConfigLabelList(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if ("0".equals(str)) {
            return false;
        }
        String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.SINGLE_BUY_CONFIG_LIST);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Same rules as isInSongLabelList, checked against the config list.
        return value.contains(str);
    }

    public static boolean isSingleBuyConfigOn() {
        return ConfigManager.getInstance().getBoolean(AppConstants.SINGLE_BUY_CONFIG_SWITCH);
    }

    public static boolean isSingleBuyLabelEnabled() {
        return getConfigBool(AppConstants.SINGLE_BUY_LABEL_SONG_SWITCH, true);
    }

    public static boolean isSingleBuyPgEnabled() {
        return ConfigManager.getInstance().getBoolean(AppConstants.SINGLE_BUY_PG_SWITCH, false);
    }
}
