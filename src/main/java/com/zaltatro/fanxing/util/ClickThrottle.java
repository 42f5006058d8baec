/*
 * Debounces taps and other events through two independent static timestamps. Each check returns
 * true while less than mills has passed since that kind's last accepted call, and only an accepted
 * call moves its timestamp.
 */
package com.zaltatro.fanxing.util;

/**
 * 防止重复点击
 */
public class ClickThrottle {
    private static long lastEventTime;
    private static long lastTapTime;

    public static boolean isRapidTap(int mills) {
        long now = System.currentTimeMillis();
        // A negative window falls back to 500 ms. A zero difference counts as not rapid, so two
        // calls in the same millisecond both pass.
        if (mills < 0) {
            mills = 500;
        }
        boolean result = 0 < now - lastTapTime && now - lastTapTime < mills;
        if (!result) {
            lastTapTime = now;
        }
        return result;
    }

    public static boolean isRapidEvent(int mills) {
        long now = System.currentTimeMillis();
        if (mills < 0) {
            mills = 500;
        }
        boolean result = 0 < now - lastEventTime && now - lastEventTime < mills;
        if (!result) {
            lastEventTime = now;
        }
        return result;
    }
}
