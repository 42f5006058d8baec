package com.zaltatro.android.netmusic.search;

/**
 * Told when a keyword is picked from the search history to be searched again.
 */
public interface SearchKeywordListener {
    void onHistoryWordClick(String keyword);
}
