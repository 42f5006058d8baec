/*
 * Reports whether a call came within 1000 ms of the previous call.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import android.os.SystemClock;

public class ClickThrottle {
    private static long lastClickTime;
    public static boolean isRapidClick() {
        long  currentTime = SystemClock.elapsedRealtime();
        boolean isFastClick = currentTime - lastClickTime<1000;
        // The static timestamp is shared by every caller and updated even on rapid calls, so calls
        // at t, t+800 and t+1600 ms report false, true, true.
        lastClickTime = currentTime;
        return isFastClick;
    }
}
