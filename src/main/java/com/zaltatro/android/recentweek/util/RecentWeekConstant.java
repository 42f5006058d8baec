package com.zaltatro.android.recentweek.util;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

/** The recent-week pages' error texts and cache files. */
public final class RecentWeekConstant {

    /** The code the requests give an answer that couldn't be read. */
    public static final int ERROR_PARSE = 10000;

    private RecentWeekConstant() {
    }

    /** What the error code means, for the test-mode toasts. */
    public static String getErrorMessage(int errorCode) {
        if (errorCode == ERROR_PARSE) {
            return "数据解析失败";
        }
        return "请求失败(" + errorCode + ")";
    }

    /** The cache file of the user's rank list: the week's, or with total the whole one. */
    public static String getRankListCachePath(long userId, boolean total) {
        File dir = new File(KGCommonApplication.getContext().getCacheDir(), "recentweek");
        return new File(dir, (total ? "rank_total_" : "rank_week_") + userId + ".json").getPath();
    }
}
