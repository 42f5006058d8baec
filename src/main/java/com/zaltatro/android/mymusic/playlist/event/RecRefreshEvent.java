package com.zaltatro.android.mymusic.playlist.event;

/** The result of a request to refresh the recommended playlists; a() is set when refreshes came too often. */
public class RecRefreshEvent {

    private final boolean tooFrequent;

    public RecRefreshEvent(boolean tooFrequent) {
        this.tooFrequent = tooFrequent;
    }

    public boolean a() {
        return tooFrequent;
    }
}
