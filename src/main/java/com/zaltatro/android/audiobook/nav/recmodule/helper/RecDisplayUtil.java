/*
 * Static checks that decide whether the recommendation prompt may appear: enough time since it was
 * last shown, screen width and network state, plus two fixed pixel sizes converted from dp.
 */
package com.zaltatro.android.audiobook.nav.recmodule.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class RecDisplayUtil {
    /**
     * Computed once when the class is first loaded, so the application context must already exist
     * then.
     */
    public static final int widthPx = DisplayUtil.dip2px(KGCommonApplication.getContext(), 68);
    public static final int marginPx = DisplayUtil.dip2px(KGCommonApplication.getContext(), 11.5f);

    public static boolean isIntervalElapsed() {
        long intervalMillis = RecPromptPolicy.getIntervalMillis();
        // The elapsed time must be strictly greater than the interval, so with a 7-day interval
        // exactly 7 days later still returns false.
        long currentTimeMillis = System.currentTimeMillis() - RecPromptPolicy.getLastShowTime();
        return currentTimeMillis > intervalMillis;
    }

    /**
     * 小屏机型隐藏
     */
    public static boolean isNarrowScreen() {
        int widthPx = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        return widthPx <= 750;
    }

    public static boolean canShowOnNetwork() {
        // Both the stored network flag and the live connectivity check must pass.
        return UserPrefs.isNetworkReady() && DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
    }

}
