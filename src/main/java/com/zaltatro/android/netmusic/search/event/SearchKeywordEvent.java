package com.zaltatro.android.netmusic.search.event;

/** Asks the search screen to search for a keyword (a singer's or a song's name). */
public class SearchKeywordEvent {

    public final String keyword;

    public SearchKeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
