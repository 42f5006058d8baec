package com.zaltatro.android.netmusic.search.cache.model;

/** A search keyword that the server hands out ahead (with the splash list) for the search page. */
public class SearchItem {
    public String keyword;
}
