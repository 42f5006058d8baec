package com.zaltatro.android.mymusic.event;

import com.zaltatro.android.common.entity.Playlist;

/** A playlist of the user's music changed: the playlist. */
public class PlaylistEvent {
    private final Playlist data;

    public PlaylistEvent(Playlist data) {
        this.data = data;
    }

    public Playlist getData() {
        return data;
    }
}
