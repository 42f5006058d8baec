package com.zaltatro.framework.lyric;

import android.text.TextUtils;

import java.io.File;

/** The lyric files in the lyrics folder: removing one, and marking one as just chosen. */
public class LyricFileHelper {

    /** Deletes the lyric file at path; true when there is no such file afterwards. */
    public static boolean deleteLyric(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Marks the lyric file at path as used now (its modification time), so it counts as the newest. */
    public static boolean markLyricUsed(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.setLastModified(System.currentTimeMillis());
    }
}
