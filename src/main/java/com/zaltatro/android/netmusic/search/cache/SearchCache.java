package com.zaltatro.android.netmusic.search.cache;

/**
 * What a result page's correction tip asked for on the next search: the album tab (tab 3) drops
 * the keyword, the other tabs search again with the corrected keyword.
 */
public class SearchCache {
    public boolean correctedWithKeyword;
    public boolean correctedWithoutKeyword;
    public String correctedKeyword;
}
