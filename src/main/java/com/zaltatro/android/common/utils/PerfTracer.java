package com.zaltatro.android.common.utils;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Times a developer-chosen action: start() names it, each mark() logs the milliseconds since the
 * start, with what was reached.
 */
public class PerfTracer {
    private static final String TAG = "PerfTracer";
    private static final PerfTracer INSTANCE = new PerfTracer();

    private String action;
    private long startTime;

    public static PerfTracer getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String action) {
        this.action = action;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void mark(String step) {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, action + ": " + step + " after " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
    }
}
