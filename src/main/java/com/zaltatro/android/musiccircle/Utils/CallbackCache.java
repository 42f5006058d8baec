/*
 * Hands out string keys for DataCallback objects and gives each callback back once by key, so a
 * reply that arrives later can find its caller; keys come from a counter that starts at the
 * current time.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.framework.common.utils.DataCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackCache {
    private long keySeed = System.currentTimeMillis();
    private Map<String, DataCallback> callbacks = new ConcurrentHashMap<>();

    protected String putCallback(DataCallback callback) {
        if (callback == null) {
            return "";
        }
        keySeed += 1;
        String key = String.valueOf(keySeed);
        callbacks.put(key, callback);
        return key;
    }

    /**
     * An empty or unknown key returns null, and a taken key is removed, so a second take with it
     * also returns null.
     */
    protected <T> T takeCallback(String key) {
        if (!TextUtils.isEmpty(key) && callbacks.containsKey(key)) {
            T callback = (T) callbacks.get(key);
            callbacks.remove(key);
            return callback;
        }
        return null;
    }

    public class WrappedException extends RuntimeException {
        public Throwable cause;

        public WrappedException(Throwable throwable) {
            super(throwable);
            this.cause = throwable;
        }
    }
}
