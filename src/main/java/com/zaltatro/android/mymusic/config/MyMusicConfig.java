package com.zaltatro.android.mymusic.config;

/**
 * Where "my music" keeps the recommendation search tags of each user: the store's file, and the
 * key of a user (KEY_PREFIX and the user id, or DEFAULT_USER when nobody is logged in).
 */
public class MyMusicConfig {
    public static final String FILE_NAME = "mymusic_search_tags";
    public static final String KEY_PREFIX = "search_tags_";
    public static final String DEFAULT_USER = "0";
}
