package com.zaltatro.framework.musicfees.feesmgr.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small in-memory cache, safe across threads: it keeps the most recently used entries and drops
 * the least recently used one beyond its capacity (32 unless given).
 */
public class CacheMap<K, V> {
    private static final int DEFAULT_CAPACITY = 32;

    private final LinkedHashMap<K, V> entries;

    public CacheMap() {
        this(DEFAULT_CAPACITY);
    }

    public CacheMap(final int capacity) {
        entries = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
    }
}
