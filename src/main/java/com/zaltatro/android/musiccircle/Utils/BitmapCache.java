/*
 * Holds bitmaps in one process-wide CacheMap keyed by image URL, reached through a lazily created
 * singleton.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.framework.musicfees.feesmgr.cache.CacheMap;

/**
 * Bitmap缓存类
 */
public class BitmapCache {
    private static volatile BitmapCache instance;

    private CacheMap<String, Bitmap> bitmapCache = new CacheMap<>();

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;
    }

    private BitmapCache() {
    }

    public Bitmap getBitmap(String url) {
        return bitmapCache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        // Empty URLs and null bitmaps are dropped without touching the cache.
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }

        bitmapCache.put(url, bitmap);
    }
}
