package com.zaltatro.common.utils;

import java.io.File;

/**
 * The checks the player makes on a song's file before it trusts a download as complete: that the
 * file stands and holds something, and whether it is one of the encrypted formats (.kgm, .kgma).
 * The app has no reader of those formats (as FileItemLoader says), so no key is read from them,
 * and a recorded size is compared with the file as it stands, without an encryption header.
 */
public final class FileUtils {

    /** The bytes an encrypted file has before its audio; none is known without a reader of the format. */
    public static int encryptHeaderLength = 0;

    private FileUtils() {
    }

    public static boolean isFileExist(String path) {
        return FileUtils2.isFileExist(path);
    }

    /** A file that is missing, no regular file, or empty. */
    public static boolean isInvalidFile(File file) {
        return file == null || !file.isFile() || file.length() == 0;
    }

    public static boolean isEncrypted(String path) {
        return FileUtils2.isEncryptedFile(path);
    }

    /** The key of an encrypted file; null, as no reader of the encrypted formats is at hand. */
    public static String getEncryptKey(String path) {
        return null;
    }
}
