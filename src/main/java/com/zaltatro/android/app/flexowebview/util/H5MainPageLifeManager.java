/*
 * Keeps one process-wide map from a page key, which is logged as a URL, to the H5PageLifeListener
 * for that page, so code holding only the key can fetch the listener. register, unregister and
 * getCurrLife ignore empty keys, and register also ignores a null listener. Only creation of the
 * instance is synchronized; the HashMap itself has no locking.
 */
package com.zaltatro.android.app.flexowebview.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class H5MainPageLifeManager {

    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager instance;

    private HashMap<String, com.zaltatro.android.app.flexowebview.util.H5PageLifeListener> lifeMap = new HashMap<>();

    private H5MainPageLifeManager() {
    }

    public static com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager getInstance() {
        if (instance == null) {
            synchronized (com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager.class) {
                if (instance == null) {
                    instance = new com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registering again under the same key replaces the earlier listener.
     */
    public void register(String key, com.zaltatro.android.app.flexowebview.util.H5PageLifeListener life) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("H5MainPageLifeUtil", "registerIH5MainPageLife url:" + key + ", life:" + life);
        }
        if (!TextUtils.isEmpty(key) && life != null) {
            lifeMap.put(key, life);
        }
    }

    public void unregister(String key) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("H5MainPageLifeUtil", "unRegisterIH5MainPageLife url:" + key);
        }
        if (!TextUtils.isEmpty(key)) {
            lifeMap.remove(key);
        }
    }

    /**
     * Returns null for an empty key or a key with no listener.
     */
    public com.zaltatro.android.app.flexowebview.util.H5PageLifeListener getCurrLife(String key) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("H5MainPageLifeUtil", "getCurrH5PageLife url:" + key);
        }
        if (!TextUtils.isEmpty(key)) {
            return lifeMap.get(key);
        }
        return null;
    }

}
