package com.zaltatro.android.audiobook.asset.download.manager;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * The place of the user's downloaded programs (long audio). {@link #init()} makes sure the folder
 * is there before any program download starts.
 */
public class AssetDownloadManager {

    public static File getDownloadDir() {
        return new File(StoragePaths.radioDownloadDir);
    }

    public static void init() {
        File dir = getDownloadDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
