package com.zaltatro.framework.service;

/** Counts how often each play mode (1 repeat all, 2 repeat one, 3 random) is chosen. */
public class PlayModeRecorder {
    private static final int[] COUNTS = new int[4];

    public static synchronized void record(int mode) {
        if (mode >= 0 && mode < COUNTS.length) {
            COUNTS[mode]++;
        }
    }

    public static synchronized int getCount(int mode) {
        return mode >= 0 && mode < COUNTS.length ? COUNTS[mode] : 0;
    }
}
