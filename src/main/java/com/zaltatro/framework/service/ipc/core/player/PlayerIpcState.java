package com.zaltatro.framework.service.ipc.core.player;

import android.os.SystemClock;

/**
 * Times a step of the player's controls (a skip to the previous or next song) between its start
 * and the moment the player settles, and keeps whether that step counted as quick.
 */
public class PlayerIpcState {
    /** When the step being timed began (elapsed realtime), 0 while none is timed. */
    private static volatile long trackStart;
    private static volatile boolean quick;

    public static void startTracking() {
        trackStart = SystemClock.elapsedRealtime();
    }

    public static boolean isTracking() {
        return trackStart != 0;
    }

    /** How long the step timed now has taken, in ms; 0 while none is timed. */
    public static long getElapsedTime() {
        long start = trackStart;
        return start == 0 ? 0 : SystemClock.elapsedRealtime() - start;
    }

    /** Ends the step timed now, marking whether it was quick. */
    public static void setQuick(boolean isQuick) {
        quick = isQuick;
        trackStart = 0;
    }

    public static boolean isQuick() {
        return quick;
    }
}
