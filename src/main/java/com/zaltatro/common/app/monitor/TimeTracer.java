package com.zaltatro.common.app.monitor;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Traces the steps of slow page work in the debug log, each with the time since the step before.
 */
public final class TimeTracer {

    private static final String TAG = "TimeTracer";
    private static long lastTime;

    private TimeTracer() {
    }

    /** Logs the step with the milliseconds since the last traced step. */
    public static synchronized void trace(String step) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = lastTime == 0 ? 0 : now - lastTime;
        lastTime = now;
        if (DebugLog.enabled) {
            DebugLog.d(TAG, step + " +" + elapsed + "ms");
        }
    }
}
