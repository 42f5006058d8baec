package com.zaltatro.framework.statistics.utils;

import android.os.SystemClock;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Where and when the current song's play began, so that its heard time can be worked out when it
 * is reported (see PlayTimeStatistics).
 */
public class PlayStatisticsUtil {
    private static String hash;
    private static long startPosition;
    private static long startTime;

    public static synchronized void onStartPlay(KGMusicWrapper wrapper, long position) {
        hash = wrapper == null ? null : wrapper.getHash();
        startPosition = Math.max(0, position);
        startTime = SystemClock.elapsedRealtime();
    }

    /** The ms heard of the song since its play began, or -1 when the song is not the one begun. */
    public static synchronized long getHeardTime(KGMusicWrapper wrapper, long position) {
        if (wrapper == null || hash == null || !hash.equals(wrapper.getHash())) {
            return -1;
        }
        return Math.max(0, position - startPosition);
    }

    /** The ms since the song's play began, or -1 when no play has begun. */
    public static synchronized long getElapsedTime() {
        return startTime == 0 ? -1 : SystemClock.elapsedRealtime() - startTime;
    }
}
