package com.zaltatro.android.mv;

import android.os.SystemClock;

/**
 * Measures how long an MV stalls while it plays: a stall runs from stopMonitor (playback paused
 * for buffering) to the next startMonitor. flush closes a stall that is still open, and getDelay
 * gives the stalls' total in milliseconds since the last reset.
 */
public class BufferStatsTracker {

    private long stallStart;
    private long delay;

    /** Playback runs again: a stall that was open ends here. */
    public synchronized void startMonitor() {
        if (stallStart > 0) {
            delay += SystemClock.elapsedRealtime() - stallStart;
            stallStart = 0;
        }
    }

    /** Playback stops: a stall starts here, unless one is open. */
    public synchronized void stopMonitor() {
        if (stallStart == 0) {
            stallStart = SystemClock.elapsedRealtime();
        }
    }

    /** Counts an open stall up to now, and keeps it open from here. */
    public synchronized void flush() {
        if (stallStart > 0) {
            long now = SystemClock.elapsedRealtime();
            delay += now - stallStart;
            stallStart = now;
        }
    }

    public synchronized long getDelay() {
        return delay;
    }

    public synchronized void reset() {
        stallStart = 0;
        delay = 0;
    }
}
