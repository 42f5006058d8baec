/*
 * Process-wide singleton map from long positions to long ids, created lazily with double-checked
 * locking on a volatile instance. A lookup for an absent key returns 0.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class LongMapCache {

    private HashMap<Long, Long> cache;

    private static volatile LongMapCache sInstance;

    public static LongMapCache getInstance() {
        if (sInstance == null) {
            synchronized (LongMapCache.class) {
                if (sInstance == null) {
                    sInstance = new LongMapCache();
                }
            }
        }
        return sInstance;
    }

    private LongMapCache() {
        cache = new HashMap<>();
    }

    public void put(long positon, long fmId) {
        if (cache != null) {
            cache.put(positon, fmId);
        }
    }

    public long get(long position) {
        if (DebugLog.isDebug) {
            DebugLog.d("TAG", "--has key ----" + cache.containsKey(position));
        }
        // Because a missing key yields 0, a stored 0 and an absent key look the same to callers.
        if (cache != null && cache.containsKey(position)) {
            return cache.get(position);
        }
        return 0;
    }
}
