package com.zaltatro.fanxing.base.stat;

import android.os.SystemClock;

/** The live module's statistics session: it starts when the live main page is created. */
public class FanxingStats {
    private static long sessionStart;

    public static void init() {
        sessionStart = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the session started; 0 before init. */
    public static long getSessionDuration() {
        return sessionStart == 0 ? 0 : SystemClock.elapsedRealtime() - sessionStart;
    }
}
