package com.zaltatro.ktv.util.click;

import android.os.SystemClock;

/**
 * The karaoke pages' click throttle: a click that comes within the given interval of the last one
 * let through is flagged, so that a double tap does not run an action twice.
 */
public final class KtvLoginChecker {

    private static long lastClickTime;

    private KtvLoginChecker() {
    }

    /** True when the last click let through was less than {@code intervalMs} ago; else this click is let through and remembered. */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
