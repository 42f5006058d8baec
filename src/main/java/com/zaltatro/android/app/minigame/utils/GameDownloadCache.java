/*
 * Process-wide singleton with an in-memory map from download id to icon string, plus one JSON
 * string persisted in preferences under a fixed key. It also offers a static one-second
 * double-click check. The methods that touch the map are synchronized on the instance.
 */
package com.zaltatro.android.app.minigame.utils;

import android.os.SystemClock;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.PreferenceUtils;

import java.util.HashMap;

public class GameDownloadCache {

    private volatile static GameDownloadCache instance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static GameDownloadCache getInstance() {
        if (instance == null) {
            synchronized (GameDownloadCache.class) {
                if (instance == null) {
                    instance = new GameDownloadCache();
                }
            }
        }
        return instance;
    }

    private HashMap<String, String> cache = new HashMap<>();
    private HashMap<String, String> extraCache = new HashMap<>();
    private long downloadTime;

    // 防双击
    private static long lastDebounceTime;

    private GameDownloadCache() {

    }

    public synchronized void putCache(String downloadId, String icon) {
        cache.put(downloadId, icon);
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Returns null for an unknown key.
     */
    public synchronized String getCache(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        return null;
    }

    public synchronized void saveDownloadJson(String json) {
        PreferenceUtils.putString(KGApplication.getContext(), "key_game_download_json", json);
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public synchronized String getDownloadJson() {
        return PreferenceUtils.getString(KGApplication.getContext(), "key_game_download_json", "");
    }

    public synchronized void removeCache(String key) {
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }

    public void clearDownloadJson() {
        PreferenceUtils.putString(KGApplication.getContext(), "key_game_download_json", "");
    }

    /**
     * True when less than 1000 ms of elapsedRealtime has passed since the previous call. Every
     * call updates the shared static timestamp, so taps every 900 ms all count as fast after the
     * first.
     */
    public static boolean isDoubleClick() {
        long current = SystemClock.elapsedRealtime();
        boolean isFast = current - lastDebounceTime < 1000;
        lastDebounceTime = current;
        return isFast;
    }
}
