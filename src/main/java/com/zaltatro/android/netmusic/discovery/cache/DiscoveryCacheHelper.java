package com.zaltatro.android.netmusic.discovery.cache;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * The discovery page's cached answers, one file a key in the discovery cache folder. They are
 * dropped when the user leaves the page for good, so that the next visit loads afresh.
 */
public class DiscoveryCacheHelper {

    /** Deletes the cache of {@code key}, or every cached answer when {@code key} is null. */
    public static void clearCache(String key) {
        File dir = new File(StoragePaths.discoveryCacheDir);
        if (key != null) {
            new File(dir, key).delete();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
