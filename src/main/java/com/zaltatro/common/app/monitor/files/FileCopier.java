package com.zaltatro.common.app.monitor.files;

import com.zaltatro.common.utils.FileUtils2;

import java.io.File;

/** The monitor's file work, handed on to the app's file helpers; each tells whether it worked. */
public final class FileCopier {

    private FileCopier() {
    }

    /** The file's text; null when it can't be read. */
    public static String readFile(String path) {
        return FileUtils2.readText(path);
    }

    public static byte[] readBytes(String path) {
        return FileUtils2.readBytes(path);
    }

    /** Writes the whole file anew, making its folder. */
    public static boolean writeFile(String path, byte[] data) {
        return FileUtils2.writeBytes(path, data);
    }

    public static boolean deleteFile(String path) {
        return FileUtils2.deleteFile(path);
    }

    public static boolean copyFile(String srcPath, String destPath) {
        return FileUtils2.copyFile(srcPath, destPath);
    }

    /** Renames where it can, else copies and deletes the source. */
    public static boolean moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.exists()) {
            return false;
        }
        FileUtils2.createParentDirs(dest);
        return src.renameTo(dest) || (copyFile(srcPath, destPath) && src.delete());
    }
}
