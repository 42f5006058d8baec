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

    /** A new, empty file with the given extension ("png", "jpg" ...); null when none can be made. */
    public static File createFile(String extension) {
        try {
            return File.createTempFile("share_", "." + extension, shareDir());
        } catch (IOException e) {
            return null;
        }
    }

    /** The JPEG file that a page's screenshot is written to; null when none can be made. */
    public static File getScreenshotFile() {
        try {
            return createShareImageFile();
        } catch (IOException e) {
            return null;
        }
    }
}
