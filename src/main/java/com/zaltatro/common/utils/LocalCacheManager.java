package com.zaltatro.common.utils;

import android.content.Context;

import java.io.File;

/**
 * The files that the app keeps in its cache directory for the signed-in user (pages, pictures,
 * answers of requests). On logout they go, so the next user starts without them.
 */
public class LocalCacheManager {
    private static final LocalCacheManager INSTANCE = new LocalCacheManager();

    public static LocalCacheManager getInstance() {
        return INSTANCE;
    }

    private LocalCacheManager() {
    }

    /** Deletes everything under the app's cache directory; the directory itself stays. */
    public void clear(Context context) {
        if (context == null) {
            return;
        }
        File dir = context.getCacheDir();
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    private static void delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
