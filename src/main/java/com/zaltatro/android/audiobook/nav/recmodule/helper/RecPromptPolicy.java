/*
 * Stores when the recommendation prompt was last shown, plus a type flag, in LongAudioPreference.
 * getIntervalMillis turns that flag into a wait interval whose day counts come from ConfigManager,
 * with defaults. RecDisplayUtil compares this interval with the time since recordShowTime.
 */
package com.zaltatro.android.audiobook.nav.recmodule.helper;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.config.ConfigManager;

/**
 * 弹层推荐策略
 */
public class RecPromptPolicy {

    public static long getIntervalMillis(){
        // Type 1 uses the short interval (default 7 days); 0 and any other value use the long one
        // (default 14 days).
        int recType = getRecType();
        int days = 0;
        if (recType == 1){
            days = getShortIntervalDays();
        } else if (recType == 0){
            days = getLongIntervalDays();
        } else {
            days = getLongIntervalDays();
        }
        // 天数换算为毫秒
        return days * 86400000L;
    }

    public static void recordShowTime() {
        LongAudioPreference.getInstance().setLbookNavpopShowedLastTime(System.currentTimeMillis());
    }
    public static long getLastShowTime() {
        return LongAudioPreference.getInstance().getLbookNavpopShowedLastTime();
    }

    /**
     * enableRecommend stores 1 and disableRecommend stores 0, which getIntervalMillis reads back
     * as the short and the long interval.
     */
    public static void enableRecommend(){
        LongAudioPreference.getInstance().setNavRecPopCloseType(1);
    }
    public static void disableRecommend(){
        LongAudioPreference.getInstance().setNavRecPopCloseType(0);
    }
    public static int getRecType(){
        return LongAudioPreference.getInstance().getNavRecPopCloseType();
    }

    private static int getLongIntervalDays() {
        int days = ConfigManager.getInstance().getIntValue(AppConstants.LBOOK_NAV_REC_LONG_INTERVAL_DAYS, 14);
        return days;
    }

    private static int getShortIntervalDays() {
        int days = ConfigManager.getInstance().getIntValue(AppConstants.LBOOK_NAV_REC_SHORT_INTERVAL_DAYS, 7);
        return days;
    }
}
