/*
 * Reads tuhao feature switches and limit texts from ConfigManager through static helpers.
 * TUHAO_ENABLED acts as a master switch: each of the other four flags is true only when it is on.
 * The boolean lookups fall back to false. Both limit texts come from one parsed limits string that
 * has a built-in fallback.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.NumberParser2;

import java.util.Locale;

public class TuHaoConfig {

    public static boolean isTuHaoEnabled(){
        return ConfigManager.getInstance().getBoolean(AppConstants.TUHAO_ENABLED, false);
    }

    public static boolean isGiftEnabled(){
        return isTuHaoEnabled() && ConfigManager.getInstance().getBoolean(AppConstants.GIFT_ENABLED, false);
    }

    public static boolean isRankingEnabled(){
        return isTuHaoEnabled() && ConfigManager.getInstance().getBoolean(AppConstants.RANKING_ENABLED, false);
    }

    public static boolean isInviteEnabled(){
        return isTuHaoEnabled() && ConfigManager.getInstance().getBoolean(AppConstants.INVITE_ENABLED, false);
    }

    /**
     * Also needs API level 21 or higher. The SDK check comes first, so older devices never consult
     * ConfigManager.
     */
    public static boolean isNewStyleEnabled(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&  isTuHaoEnabled()
                && ConfigManager.getInstance().isEnabled(AppConstants.NEW_STYLE_ENABLED);
    }

    public static String getGiftLimitText(){
        String[] data = readLimits();
        // Only the second limit appears here, so "2,5" yields a text naming 5 people.
        return String.format(Locale.CHINA, "每个周期内仅限领取%s个人的礼物哦", data[1]);
    }

    public static String getMasterLimitText(){
        String[] data = readLimits();
        return String.format(Locale.CHINA, "%1$s个月内可拜%2$s个人为师", data[0], data[1]);
    }

    /**
     * Expects TUHAO_LIMITS as two comma-separated positive integers. For example, "2,5" gives
     * data[0]=2 and data[1]=5. An empty value, a different number of parts, or any part that
     * parses to zero or less falls back to {"1", "3"}.
     */
    private static String[] readLimits(){
        String config = ConfigManager.getInstance().getString(AppConstants.TUHAO_LIMITS);
        String[] data = null;
        if (!TextUtils.isEmpty(config)){
            data = config.split(",");
            if (data.length != 2 || NumberParser2.parseInt(data[0]) <= 0 || NumberParser2.parseInt(data[1]) <= 0){
                data = null;
            }
        }
        if (data == null){
            data = new String[]{"1", "3"};
        }
        return data;
    }

    public static int getResetDays(){
        // 7 is the fallback passed to getInt for RESET_DAYS.
        return ConfigManager.getInstance().getInt(AppConstants.RESET_DAYS, 7);
    }

}
