package com.zaltatro.common.filemanager.entity;

import java.io.File;

/**
 * Where a file of a holder can be played from: a copy on this device (local), or the address to
 * stream it from. An item with neither is not valid.
 */
public class FileHolderItem {
    private final String path;
    private final String localPath;

    public FileHolderItem(String path, String localPath) {
        this.path = path;
        this.localPath = localPath;
    }

    /** The path or address to play: the local copy when there is one. */
    public String getPath() {
        return isLocal() ? localPath : path;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Whether a copy of the file stands on this device. */
    public boolean isLocal() {
        return localPath != null && new File(localPath).isFile();
    }

    public boolean isValid() {
        return isLocal() || (path != null && path.length() > 0);
    }
}
