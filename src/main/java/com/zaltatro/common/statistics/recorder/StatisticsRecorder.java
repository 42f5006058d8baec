package com.zaltatro.common.statistics.recorder;

import android.os.SystemClock;

/**
 * The listening session: it starts when the player starts playing, can pause and resume, and
 * ends when playing stops for good; the time spent playing is summed over its resumed parts.
 */
public class StatisticsRecorder {
    private static final StatisticsRecorder INSTANCE = new StatisticsRecorder();

    private boolean active;
    private long resumedAt;
    private long playedMs;
    private long lastSessionMs;
    private int sessionCount;

    public static StatisticsRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void startSession() {
        if (!active) {
            active = true;
            playedMs = 0;
            sessionCount++;
        } else {
            pauseSession();
        }
        resumedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void pauseSession() {
        if (active && resumedAt > 0) {
            playedMs += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
    }

    public synchronized void resumeSession() {
        if (active && resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void endSession() {
        if (!active) {
            return;
        }
        pauseSession();
        lastSessionMs = playedMs;
        active = false;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /** The time played in the last session that ended. */
    public synchronized long getLastSessionMs() {
        return lastSessionMs;
    }

    public synchronized int getSessionCount() {
        return sessionCount;
    }
}
