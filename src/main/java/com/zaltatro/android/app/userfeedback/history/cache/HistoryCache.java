package com.zaltatro.android.app.userfeedback.history.cache;

import android.content.Context;

import com.zaltatro.common.utils.KeyValueStore;

/**
 * Remembers short-lived records on disk (such as which messages were sent today), each for the
 * seconds given when it is put; an expired record reads as absent and is dropped.
 */
public class HistoryCache {

    private static HistoryCache instance;

    private final KeyValueStore store;

    private HistoryCache(KeyValueStore store) {
        this.store = store;
    }

    public static synchronized HistoryCache get(Context context) {
        if (instance == null) {
            instance = new HistoryCache(KeyValueStore.open(context.getApplicationContext(), "HistoryCache"));
        }
        return instance;
    }

    /** Keeps value's text under key for saveTimeSeconds. */
    public void put(String key, Object value, int saveTimeSeconds) {
        long deadline = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        store.put(key, deadline + "\n" + value);
    }

    /** The text kept under key, or null when there is none or it has expired. */
    public String getAsString(String key) {
        String stored = store.getString(key);
        int cut = stored == null ? -1 : stored.indexOf('\n');
        if (cut < 0) {
            return null;
        }
        try {
            if (Long.parseLong(stored.substring(0, cut)) < System.currentTimeMillis()) {
                store.remove(key);
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return stored.substring(cut + 1);
    }
}
