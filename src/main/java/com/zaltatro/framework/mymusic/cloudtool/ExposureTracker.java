package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Remembers the sessions (user ids) whose cloud lists have had every song fetched once, so that
 * later syncs fetch only the lists that changed.
 */
public class ExposureTracker {
    private static final String PREFS = "cloud_sync_songs_fetched";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRecorded(String sessionId) {
        return prefs().getBoolean(sessionId, false);
    }

    public static void record(String sessionId) {
        prefs().edit().putBoolean(sessionId, true).apply();
    }
}
