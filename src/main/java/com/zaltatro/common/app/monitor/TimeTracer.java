package com.zaltatro.common.app.monitor;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Traces the steps of slow page work in the debug log, each with the time since the step before.
 */
public final class TimeTracer {

    private static final String TAG = "TimeTracer";
    private static long lastTime;
    private static final Map<String, Long> spanStarts = new HashMap<String, Long>();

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

    /** Starts the named span of work. */
    public static synchronized void begin(String span) {
        spanStarts.put(span, SystemClock.elapsedRealtime());
    }

    /** Ends the named span and logs how long it took; a span never begun is ignored. */
    public static synchronized void end(String span) {
        Long start = spanStarts.remove(span);
        if (start != null && DebugLog.enabled) {
            DebugLog.d(TAG, span + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
