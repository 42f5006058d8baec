/*
 * Keeps the latest timestamp per user id in one process-wide LRU cache of 2000 entries, with every
 * access synchronized on the class.
 */
package com.zaltatro.common.userCenter;

import android.support.v4.util.LruCache;

public class UserTimestampCache {
    private static LruCache<Long, Long> cache = new LruCache<>(2000);

    public static synchronized void putTimestamp(long userId, long timestamp) {
        cache.put(userId, timestamp);
    }

    public static synchronized Long getTimestamp(long userId) {
        Long timestamp = cache.get(userId);
        // A missing entry reads as 0; containsTimestamp tells it apart from a stored 0.
        return timestamp == null ? 0 : timestamp;
    }

    public static synchronized boolean containsTimestamp(long userId) {
        Long timestamp = cache.get(userId);
        return timestamp != null;
    }
}
