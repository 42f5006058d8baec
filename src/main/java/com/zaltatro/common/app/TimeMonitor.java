package com.zaltatro.common.app;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the steps of the app's start with the time since the monitor was made, keeping at most
 * {@code capacity} marks, and logs each one.
 */
public class TimeMonitor {

    private static final String TAG = "TimeMonitor";

    private final int capacity;
    private final long startTime = SystemClock.elapsedRealtime();
    private final List<String> marks = new ArrayList<>();

    public TimeMonitor(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void mark(String step) {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (marks.size() < capacity) {
            marks.add(step + ": " + elapsed);
        }
        Log.i(TAG, step + " at " + elapsed + "ms");
    }

    /** Marks the point where the start waits for the user (a dialog, a permission). */
    public void markPaused() {
        mark("paused");
    }
}
