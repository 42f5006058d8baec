/*
 * Decides from a remote config switch whether the rating guide may run, combining the switch value
 * with whether a valid user is logged in.
 */
package com.zaltatro.android.app.marketguide;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;


/**
 * 应用市场评分引导（配置文件工具类）
 */
public class MarketGuideConfigHelper {

    public static boolean isGuideEnabled() {
        String config = ConfigManager.getInstance().getConfig(
                AppConstants.MARKET_GUIDE_SWITCH);
        if (DebugLog.isDebug) {
            DebugLog.log("xfeng", "获取评分引导配置文件(开关)"+config);
        }

        if (DebugLog.isDebug) {
            DebugLog.log("xfeng", "获取评分引导配置文件,是否登录:"
                    + UserPrefs.hasValidUser());
        }
        // An empty or missing config disables the guide. Value 0 disables it for everyone, 2
        // disables it for logged-in users and 3 disables it for guests; any other number, such as
        // 1, enables it. A non-numeric value makes parseInt throw NumberFormatException to the
        // caller.
        if (!TextUtils.isEmpty(config)) {
            int configValue = Integer.parseInt(config);

            if (configValue == 0) {
                return false;
            } else if (configValue == 2 && UserPrefs.hasValidUser()) {
                return false;
            } else if (configValue == 3 && !UserPrefs.hasValidUser()) {
                return false;
            }

            return true;
        } else {
            return false;
        }

    }


}
