package com.zaltatro.framework.musicfees.feesmgr.log;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug timing log of the fee code: start a named trace, log steps with the time since the start
 * and since the last step, and end it. Callers guard it with DebugLog's switch.
 */
public class FeesLog {
    private static final String TAG = "FeesLog";
    private static final Map<String, long[]> TRACES = new HashMap<>();

    public static synchronized void start(String name) {
        long now = SystemClock.elapsedRealtime();
        TRACES.put(name, new long[]{now, now});
        DebugLog.d(TAG, name + " start");
    }

    public static synchronized void step(String name, String step) {
        long now = SystemClock.elapsedRealtime();
        long[] times = TRACES.get(name);
        if (times == null) {
            DebugLog.d(TAG, name + " " + step);
            return;
        }
        DebugLog.d(TAG, name + " " + step + " step:" + (now - times[1]) + "ms total:" + (now - times[0]) + "ms");
        times[1] = now;
    }

    public static synchronized void end(String name, String step) {
        step(name, step);
        TRACES.remove(name);
    }

    public static void end(String name) {
        end(name, "end");
    }

    public static void begin(String name) {
        start(name);
    }

    public static void beginTrace(String name) {
        start(name);
    }

    public static void startTrace(String name) {
        start(name);
    }

    public static void startTiming(String name) {
        start(name);
    }

    public static void markStart(String name) {
        start(name);
    }

    public static void mark(String name) {
        start(name);
    }

    public static void mark(String name, String step) {
        step(name, step);
    }

    public static void traceStep(String name, String step) {
        step(name, step);
    }

    public static void log(String name, String step) {
        step(name, step);
    }

    public static void record(String name, String step) {
        step(name, step);
    }

    public static void markEnd(String name, String step) {
        end(name, step);
    }

    public static void endTiming(String name, String step) {
        end(name, step);
    }

    public static void finishTrace(String name, String step) {
        end(name, step);
    }

    public static void endTrace(String name, String step) {
        end(name, step);
    }

    public static void endTrace(String name) {
        end(name, "end");
    }
}
