package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.ItemInfo;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;

/**
 * Loads the ItemInfo of a song file that the player keeps. A cache file (.kgtmp, .kgt, .kge) holds
 * plain audio and streams from its own path. The encrypted formats (.kgm, .kgma) have no reader
 * here, so their ItemInfo is invalid and the player falls back to playing the path itself.
 */
public final class FileItemLoader {

    private FileItemLoader() {
    }

    public static ItemInfo load(String path) {
        if (path == null) {
            return new ItemInfo(null, 0);
        }
        File file = new File(path);
        if (!file.isFile() || FileUtils2.isEncryptedFile(path)) {
            return new ItemInfo(null, 0);
        }
        return new ItemInfo(file.getAbsolutePath(), file.length());
    }
}
