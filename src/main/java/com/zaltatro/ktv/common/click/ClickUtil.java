package com.zaltatro.ktv.common.click;

import android.os.SystemClock;

/** Drops repeated clicks: a click within the interval of the last one that passed is "fast". */
public class ClickUtil {

    private static long lastClickTime;

    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
