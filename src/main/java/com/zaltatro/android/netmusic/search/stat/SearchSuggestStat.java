package com.zaltatro.android.netmusic.search.stat;

import android.os.SystemClock;

/**
 * Times the keyword suggest request: start before it, end with its result after it.
 */
public class SearchSuggestStat {
    private static long startTime;
    private static long lastDuration;
    private static boolean lastSucceeded;

    public static synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void end(Object result) {
        lastDuration = SystemClock.elapsedRealtime() - startTime;
        lastSucceeded = result != null;
    }

    public static synchronized long getLastDuration() {
        return lastDuration;
    }

    public static synchronized boolean isLastSucceeded() {
        return lastSucceeded;
    }
}
