package com.zaltatro.android.common.utils;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Times a stretch of work in debug builds: begin notes when the work started, end logs how long it
 * has run since (elapsed real time, in milliseconds). An end with no begin since the last end is
 * ignored, so a path that ends early and ends again later logs once.
 */
public final class PerformanceTracer {
    private static final String TAG = "PerformanceTracer";
    private static final PerformanceTracer INSTANCE = new PerformanceTracer();

    private long startTime = -1;

    private PerformanceTracer() {
    }

    public static PerformanceTracer getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(String label) {
        startTime = SystemClock.elapsedRealtime();
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, label);
        }
    }

    public synchronized void end(String label) {
        if (startTime < 0) {
            return;
        }
        long cost = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, label + " cost " + cost + "ms");
        }
    }
}
