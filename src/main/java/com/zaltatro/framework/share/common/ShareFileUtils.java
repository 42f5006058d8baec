package com.zaltatro.framework.share.common;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;
import java.io.IOException;

/** Files that an image to share is written to before a share client reads it. */
public final class ShareFileUtils {

    private ShareFileUtils() {
    }

    private static File shareDir() throws IOException {
        File dir = new File(StoragePaths.tempFileDir, "share");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** A new, empty JPEG file for an image to share. */
    public static File createShareImageFile() throws IOException {
        return File.createTempFile("share_", ".jpg", shareDir());
    }

    /** A new, empty file for an image to share whose type is not known yet. */
    public static File createTempFile() throws IOException {
        return File.createTempFile("share_", ".tmp", shareDir());
    }
}
