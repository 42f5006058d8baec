package com.zaltatro.android.recentweek.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils2;

import java.io.File;

/** Keeps the recent-week answers as text files, so that a page shows the last answer at once. */
public final class CacheTextCodec {

    private CacheTextCodec() {
    }

    /** The file's text, or "" when there is none. */
    public static String readText(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return "";
        }
        String text = FileUtils2.readFileToString(path);
        return text == null ? "" : text;
    }

    public static void writeText(String path, String text) {
        if (TextUtils.isEmpty(path) || text == null) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileUtils2.writeStringToFile(path, text);
    }
}
