package com.zaltatro.framework.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Measures and clears cache folders. A measure is {entry count, byte size}: the files under the
 * folder, at any depth.
 */
public class CacheSizeCalculator {

    /** {file count, bytes} of the files under path; {0, 0} for an empty path or a missing folder. */
    public static long[] getDirSize(String path) {
        long[] result = new long[2];
        if (!TextUtils.isEmpty(path)) {
            add(new File(path), result);
        }
        return result;
    }

    /** The bytes of the file, or of all the files under the folder; 0 for none. */
    public static long getFileSize(File file) {
        long[] result = new long[2];
        if (file != null) {
            add(file, result);
        }
        return result[1];
    }

    /**
     * {file count, bytes} of the other caches that a full clean empties: what the web pages cached
     * and the files half-written by earlier runs.
     */
    public static long[] scanOtherCache() {
        long[] result = new long[2];
        String[] dirs = {StoragePaths.webReaderDir, StoragePaths.SPLASH_TEMP_DIR, StoragePaths.mixesDir + "temp_lyrics"};
        for (String dir : dirs) {
            if (!TextUtils.isEmpty(dir)) {
                add(new File(dir), result);
            }
        }
        add(new File(KGCommonApplication.getContext().getCacheDir(), "WebView"), result);
        return result;
    }

    private static void add(File file, long[] result) {
        if (file.isFile()) {
            result[0]++;
            result[1] += file.length();
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child, result);
            }
        }
    }

    /** Deletes the file, or the folder with all that it holds; null does nothing. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
