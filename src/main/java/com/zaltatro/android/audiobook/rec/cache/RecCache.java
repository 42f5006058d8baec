package com.zaltatro.android.audiobook.rec.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the last answers of the recommendation requests (as JSON, by a key of the caller's) across starts, so that
 * a page can show them before the network answers. Search hints are kept apart.
 */
public class RecCache {
    private static final String REC_PREFS = "audiobook_rec_cache";
    private static final String SEARCH_HINT_PREFS = "search_hint_cache";

    private static SharedPreferences prefs(String name) {
        return KGCommonApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The JSON kept under the key, or null. */
    public static String getRecCache(String key) {
        return prefs(REC_PREFS).getString(key, null);
    }

    public static void putRecCache(String key, String json) {
        prefs(REC_PREFS).edit().putString(key, json).apply();
    }

    public static String getSearchHintCache(String key) {
        return prefs(SEARCH_HINT_PREFS).getString(key, null);
    }

    public static void putSearchHintCache(String key, String json) {
        prefs(SEARCH_HINT_PREFS).edit().putString(key, json).apply();
    }
}
