package com.zaltatro.common.fxdialog;

import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;

/**
 * The followed-singers list as FxDialogManager last fetched it. Readers that show the live
 * entry load only while this cache holds an answer the server gave with a valid code.
 */
public class FollowDataHolder {
    private static final FollowDataHolder INSTANCE = new FollowDataHolder();

    private volatile Cache cache;

    public static FollowDataHolder getInstance() {
        return INSTANCE;
    }

    /** The last fetch's answer; null before any fetch. */
    public Cache getCache() {
        return cache;
    }

    void put(FollowLiveDataResult result) {
        if (result != null) {
            cache = new Cache(result);
        }
    }

    public static class Cache {
        public final FollowLiveDataResult result;

        Cache(FollowLiveDataResult result) {
            this.result = result;
        }

        public boolean isCacheValid() {
            return result.isValidCode();
        }
    }
}
