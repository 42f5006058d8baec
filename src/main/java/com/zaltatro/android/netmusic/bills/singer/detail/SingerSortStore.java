package com.zaltatro.android.netmusic.bills.singer.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The order a singer's songs were last listed in on the singer page (newest first, or hottest
 * first), kept per singer id in preferences. Orders read are cached until the page clears them.
 */
public class SingerSortStore {

    private static final String PREFS = "singer_song_sort";
    private static final String KEY_PREFIX = "newest_";

    private static volatile SingerSortStore instance;

    private final SparseBooleanArray cache = new SparseBooleanArray();

    public static SingerSortStore getInstance() {
        if (instance == null) {
            synchronized (SingerSortStore.class) {
                if (instance == null) {
                    instance = new SingerSortStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps whether the singer's songs are listed newest first (else hottest first). */
    public synchronized void saveSortOrder(int singerId, boolean newest) {
        cache.put(singerId, newest);
        prefs().edit().putBoolean(KEY_PREFIX + singerId, newest).apply();
    }

    /** Whether the singer's songs were last listed newest first; hottest first until chosen. */
    public synchronized boolean isNewestSort(int singerId) {
        int index = cache.indexOfKey(singerId);
        if (index >= 0) {
            return cache.valueAt(index);
        }
        boolean newest = prefs().getBoolean(KEY_PREFIX + singerId, false);
        cache.put(singerId, newest);
        return newest;
    }

    /** Forgets the orders read so far; the next reads come from preferences. */
    public synchronized void clearCache() {
        cache.clear();
    }
}
