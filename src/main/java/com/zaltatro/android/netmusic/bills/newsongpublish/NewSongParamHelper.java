package com.zaltatro.android.netmusic.bills.newsongpublish;

/**
 * The request parameter that tells the new-song service which list of the new-song tab a
 * request is about: its name, and its value for the list's cache key (empty for the default list).
 */
public final class NewSongParamHelper {

    private static final String KEY_NAME = "key";

    private NewSongParamHelper() {
    }

    public static String getKeyName() {
        return KEY_NAME;
    }

    public static String getKeyValue(String key) {
        return key == null ? "" : key;
    }
}
