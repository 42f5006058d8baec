package com.zaltatro.android.common.utils;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/** Logs how long the steps of a piece of work take: each log line shows the time since begin. */
public class TimeCostLogger {
    private static final String TAG = "TimeCostLogger";
    private static final TimeCostLogger INSTANCE = new TimeCostLogger();
    private long start;
    private String name;

    public static TimeCostLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(String name) {
        this.name = name;
        start = SystemClock.elapsedRealtime();
        DebugLog.debug(TAG, name + " begin");
    }

    public synchronized void log(String step) {
        long cost = start > 0 ? SystemClock.elapsedRealtime() - start : 0L;
        DebugLog.debug(TAG, (name == null ? "" : name + ": ") + step + " +" + cost + "ms");
    }
}
