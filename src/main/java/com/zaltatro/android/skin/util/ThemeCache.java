package com.zaltatro.android.skin.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The theme preview pictures the skin centre holds in memory while it is open. */
public final class ThemeCache {
    private static final ThemeCache INSTANCE = new ThemeCache();

    private final LruCache<String, Bitmap> previews = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ThemeCache getInstance() {
        return INSTANCE;
    }

    private ThemeCache() {
    }

    /** Frees the pictures once the skin centre is gone. */
    public void clear() {
        previews.evictAll();
    }
}
