package com.zaltatro.android.audiobook.asset.download.manager;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * The place of the user's downloaded programs (long audio). {@link #init()} makes sure the folder
 * is there before any program download starts, once while the main screen lives;
 * {@link #release()} ends that when the screen goes.
 */
public class AssetDownloadManager {

    private static volatile boolean initialized;

    public static File getDownloadDir() {
        return new File(StoragePaths.radioDownloadDir);
    }

    public static void init() {
        if (initialized) {
            return;
        }
        File dir = getDownloadDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void release() {
        initialized = false;
    }
}
