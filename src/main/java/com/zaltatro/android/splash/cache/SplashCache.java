package com.zaltatro.android.splash.cache;

import com.zaltatro.android.splash.model.SplashAd;

import java.util.List;

/**
 * The stored splash lists, one file-backed list per splash type (0: full-screen splashes,
 * 1: single-show splashes, 2: the list older versions kept).
 */
public class SplashCache {
    private static final String FILE_PREFIX = "splash_ads_";
    private static volatile SplashCache instance;

    private final SplashAdCache[] caches = new SplashAdCache[3];

    public static SplashCache getInstance() {
        if (instance == null) {
            synchronized (SplashCache.class) {
                if (instance == null) {
                    instance = new SplashCache();
                }
            }
        }
        return instance;
    }

    public static SplashCache create() {
        return getInstance();
    }

    private synchronized SplashAdCache cacheOf(int splashType) {
        int index = splashType < 0 || splashType >= caches.length ? 0 : splashType;
        if (caches[index] == null) {
            caches[index] = new SplashAdCache(FILE_PREFIX + index, index);
        }
        return caches[index];
    }

    public boolean saveSplashList(List<SplashAd> ads, int splashType) {
        return cacheOf(splashType).saveAds(ads);
    }

    public void clearSplashList(int splashType) {
        cacheOf(splashType).clear();
    }

    public List<SplashAd> querySplashList(int splashType) {
        return cacheOf(splashType).getAds();
    }

    public List<SplashAd> loadSplashes(int splashType) {
        return querySplashList(splashType);
    }
}
