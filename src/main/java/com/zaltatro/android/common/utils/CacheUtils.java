package com.zaltatro.android.common.utils;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Keeps the app's cache folders from growing without end: files that were not written for longer
 * than their folder keeps them are deleted, once a start.
 */
public class CacheUtils {

    /** How long the network and picture caches keep a file. */
    public static final long CACHE_KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** Cleans the network cache and the cached radio pictures. */
    public static void cleanUp() {
        deleteOlderThan(new File(StoragePaths.networkCacheDir), CACHE_KEEP_MILLIS);
        deleteOlderThan(new File(StoragePaths.radioCacheImageDir), CACHE_KEEP_MILLIS);
    }

    /**
     * Deletes the files below {@code dir} last written more than {@code maxAgeMillis} ago, and the
     * folders that this leaves empty (not {@code dir} itself). Returns how many files went.
     */
    public static int deleteOlderThan(File dir, long maxAgeMillis) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        long oldest = System.currentTimeMillis() - maxAgeMillis;
        int deleted = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                deleted += deleteOlderThan(file, maxAgeMillis);
                String[] left = file.list();
                if (left != null && left.length == 0) {
                    file.delete();
                }
            } else if (file.lastModified() < oldest && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
