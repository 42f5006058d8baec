package com.zaltatro.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Values kept in memory for a while: each one is forgotten once its time to live has passed. */
public class ExpiringCache {
    private static final Map<String, Object> VALUES = new HashMap<>();
    private static final Map<String, Long> EXPIRES = new HashMap<>();

    public static synchronized void put(String key, Object value, long ttlMillis) {
        VALUES.put(key, value);
        EXPIRES.put(key, SystemClock.elapsedRealtime() + ttlMillis);
    }

    /** The value, or null when there is none or it has expired. */
    public static synchronized Object get(String key) {
        Long expires = EXPIRES.get(key);
        if (expires == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() > expires) {
            VALUES.remove(key);
            EXPIRES.remove(key);
            return null;
        }
        return VALUES.get(key);
    }
}
