package com.zaltatro.android.netmusic.search.event;

/**
 * Posted on the EventBus when the keyword that the search boxes suggest (their hint) changed, so
 * the pages that show a search bar read it again.
 */
public class SearchKeywordChangedEvent {
    private final String keyword;

    public SearchKeywordChangedEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
