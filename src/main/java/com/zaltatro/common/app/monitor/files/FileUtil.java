package com.zaltatro.common.app.monitor.files;

/** The copy that the monitor's binder uses; the work is FileCopier's. */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean copy(String srcPath, String destPath) {
        return FileCopier.copyFile(srcPath, destPath);
    }
}
