package com.zaltatro.android.share.countersign;

import java.util.HashMap;
import java.util.Map;

/**
 * The share code ("countersign") flow's memory: what is being shared ("share_data": the ShareSong
 * or ShareList), where it came from ("mem_cache_stat_fo") and the like, kept for the steps that
 * follow (tracing, copying the code) while the app runs.
 */
public class CountersignHelper {
    private static final Map<String, Object> cache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    /** The value kept under the key, or null. */
    public static synchronized Object getCachedData(String key) {
        return cache.get(key);
    }
}
