package com.zaltatro.android.app.storage;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/** Creates the app's folders on the storage once it is ready, so downloads and caches can write. */
public final class StorageInitializer {

    private StorageInitializer() {
    }

    public static void init() {
        StoragePaths.initResourcePaths();
        String[] dirs = {StoragePaths.lyricsDir, StoragePaths.tempLyricsDir, StoragePaths.makeLyricsDir,
                StoragePaths.singerResDir, StoragePaths.fsSingerResDir, StoragePaths.customSingerResDir,
                StoragePaths.singerAlbumResDir, StoragePaths.albumAvatarDir};
        for (String dir : dirs) {
            if (!TextUtils.isEmpty(dir)) {
                File file = new File(dir);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
            }
        }
    }
}
