package com.zaltatro.android.netmusic.search.event;

/**
 * Posted when a search's answer names a singer or a contest: the singer's id and the contest's
 * id, -1 for none, for the song tab's related-singer row.
 */
public class SearchResultEvent {

    private final int singer;
    private final long result;

    public SearchResultEvent(int singer, long result) {
        this.singer = singer;
        this.result = result;
    }

    public int getSinger() {
        return singer;
    }

    public long getResult() {
        return result;
    }
}
