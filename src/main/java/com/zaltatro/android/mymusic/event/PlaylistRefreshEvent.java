package com.zaltatro.android.mymusic.event;

/**
 * Posted on the EventBus when the recent-play lists change, so that the pages showing them reload.
 * {@code type} is the media type of the list that changed; -1 means any.
 */
public class PlaylistRefreshEvent {

    public final int type;

    public PlaylistRefreshEvent(int type) {
        this.type = type;
    }
}
