package com.zaltatro.fanxing.allinone.base.net.request.cache;

import com.zaltatro.fanxing.allinone.base.http.client.cache.CachePolicy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live-service responses kept in memory by cache key, so that a request whose cache mode allows
 * it can answer from its last good body. The oldest entries go first once it is full; an entry its
 * request's CachePolicy finds too old counts as missing.
 */
public final class ResponseCache {
    private static final int MAX_ENTRIES = 64;

    public static class CacheEntry {
        public final byte[] data;
        public final long savedTime;

        CacheEntry(byte[] data, long savedTime) {
            this.data = data;
            this.savedTime = savedTime;
        }
    }

    private static final Map<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private ResponseCache() {
    }

    public static CacheEntry get(String key, CachePolicy policy) {
        if (key == null) {
            return null;
        }
        synchronized (entries) {
            CacheEntry entry = entries.get(key);
            if (entry != null && policy != null && policy.isExpired(entry.savedTime)) {
                entries.remove(key);
                return null;
            }
            return entry;
        }
    }

    public static void put(String key, byte[] data, CachePolicy policy) {
        if (key == null || data == null) {
            return;
        }
        synchronized (entries) {
            entries.put(key, new CacheEntry(data, System.currentTimeMillis()));
        }
    }
}
