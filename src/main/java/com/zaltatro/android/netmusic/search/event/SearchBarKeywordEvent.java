package com.zaltatro.android.netmusic.search.event;

/**
 * Posted on the EventBus when the keyword the home page's search bar shows changed, so the pages
 * that copy it into their own search box read it again.
 */
public class SearchBarKeywordEvent {
    private final String keyword;

    public SearchBarKeywordEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
