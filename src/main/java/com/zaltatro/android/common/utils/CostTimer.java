package com.zaltatro.android.common.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a step takes and logs it under a tag.
 */
public class CostTimer {

    private final String tag;
    private long startTime;

    public CostTimer(String tag) {
        this.tag = tag;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Logs the time since start with the step's name. */
    public void logTotalCost(String step) {
        Log.d(tag, step + " cost " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}
