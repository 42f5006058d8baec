package com.zaltatro.fanxing.pro.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.SystemUtils;

/**
 * Responses kept by key across launches, so that a request can fall back on its last good answer.
 * Stored in the application's "http_cache" preferences; with no application yet, nothing is kept.
 */
public final class HttpCache {
    private static final String PREFS_NAME = "http_cache";
    private static final String TIME_SUFFIX = "#time";

    private HttpCache() {
    }

    public static class CacheEntry {
        public String data;
        public long savedTime;
    }

    private static SharedPreferences prefs() {
        Context context = SystemUtils.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String data) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        prefs.edit().putString(key, data).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    /** The entry saved under key, or null when there is none. */
    public static CacheEntry get(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null || !prefs.contains(key)) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.data = prefs.getString(key, null);
        entry.savedTime = prefs.getLong(key + TIME_SUFFIX, 0L);
        return entry;
    }
}
