package com.zaltatro.android.app.tabting.x;

import android.os.SystemClock;

/**
 * Counts how active the user is on the listen tab: each tap on a song, a video or an entry adds
 * its weight to a score kept for this process, with the time of the last action. The tab reads
 * the score to tell an active session from a passing one.
 */
public final class TabtingUtils {

    private static float actionScore;
    private static long lastActionTime;

    private TabtingUtils() {
    }

    /** The user did something worth weight (a song tap weighs 3, a recommendation tap 10). */
    public static synchronized void onUserAction(float weight) {
        if (weight <= 0) {
            return;
        }
        actionScore += weight;
        lastActionTime = SystemClock.elapsedRealtime();
    }

    public static void recordClick(float weight) {
        onUserAction(weight);
    }

    public static void recordEntryClick(float weight) {
        onUserAction(weight);
    }

    /** The weight added up since the process started or the last reset. */
    public static synchronized float getActionScore() {
        return actionScore;
    }

    /** elapsedRealtime of the last action; 0 when there was none. */
    public static synchronized long getLastActionTime() {
        return lastActionTime;
    }

    public static synchronized void reset() {
        actionScore = 0;
        lastActionTime = 0;
    }
}
