/*
 * Stores string values in a key-value file per user id, at filesDir/flow/<userId>. saveCache and
 * loadCache use the current user's id, so user 42 reads and writes filesDir/flow/42.
 */
package com.zaltatro.android.netmusic.discovery.flow.cache;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

/**
 * Flow 缓存工具类
 */
public class FlowCache {
    public static void saveCache(String key, String value) {
        saveCacheForUser(key, value, UserPrefs.getValidUserId());
    }

    public static String loadCache(String key) {
        return loadCacheForUser(key, UserPrefs.getValidUserId());
    }

    public static String loadCacheForUser(String key, long userId) {
        // A store is opened for each call, and nothing is held between calls.
        KeyValueStore kvStore = KeyValueStore.forFile(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "flow/" + userId));
        return kvStore.getString(key);
    }

    public static void saveCacheForUser(String key, String value, long userId) {
        KeyValueStore kvStore = KeyValueStore.forFile(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "flow/" + userId));
        kvStore.putString(key, value);
    }

    /**
     * Writes to the same file as saveCacheForUser and passes mode through unchanged.
     */
    public static void saveCacheForUserWithMode(String key, String value, long userId, int mode) {
        KeyValueStore kvStore = KeyValueStore.forFile(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "flow/" + userId));
        kvStore.putStringWithMode(key, value, mode);
    }
}
