package com.zaltatro.common.statistics.usage;

import android.os.SystemClock;

/**
 * Times how long the app is used: a session runs from the first screen that opens until the last
 * one closes, and within it the time spent listening to a live stream (a kuqun room) is timed
 * apart. The times are summed over the sessions of this run of the app.
 */
public class UsageTimeTracker {

    private static final UsageTimeTracker INSTANCE = new UsageTimeTracker();

    private long sessionStart;
    private long usedMs;
    private long liveStart;
    private long liveMs;

    public static UsageTimeTracker getInstance() {
        return INSTANCE;
    }

    /** A screen opened: the session runs (a running session goes on). */
    public synchronized void startSession() {
        if (sessionStart == 0) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    /** The last screen closed: the session's time is added up, and its live timing stops with it. */
    public synchronized void endSession() {
        if (sessionStart != 0) {
            usedMs += SystemClock.elapsedRealtime() - sessionStart;
            sessionStart = 0;
        }
        stopLiveTiming();
    }

    /** A live stream plays: its time is counted. */
    public synchronized void startLiveTiming() {
        if (liveStart == 0) {
            liveStart = SystemClock.elapsedRealtime();
        }
    }

    /** The app came back to the front while a live stream plays: its timing goes on. */
    public synchronized void resumeLiveTiming() {
        startLiveTiming();
    }

    /** The live stream's time is added up. */
    public synchronized void stopLiveTiming() {
        if (liveStart != 0) {
            liveMs += SystemClock.elapsedRealtime() - liveStart;
            liveStart = 0;
        }
    }

    /** The summed time of the ended sessions, in milliseconds. */
    public synchronized long getUsedMs() {
        return usedMs;
    }

    /** The summed time of the stopped live timings, in milliseconds. */
    public synchronized long getLiveMs() {
        return liveMs;
    }
}
