/*
 * Limits how often clicks are accepted by comparing the monotonic elapsed-realtime clock with one
 * shared timestamp. All three methods read and update the same lastClickTime, so a call accepted
 * by any of them starts the window for the others too.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

import android.os.SystemClock;

/**
 * 点击节流
 */
public class ClickThrottle {
    private static long lastClickTime;

    //点击间隔1s
    public static boolean allowClickAfter1s() {
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime.
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    //点击间隔500ms
    public static boolean allowClickAfter500ms() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    //点击间隔300ms
    public static boolean allowClickAfter300ms() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 300) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
