package com.zaltatro.android.netmusic.bills.special.superior.event;

import com.zaltatro.android.common.entity.Playlist;

/** Posted when a playlist's details change (its name, cover or songs), with the playlist. */
public class PlaylistUpdatedEvent {

    public final Playlist playlist;

    public PlaylistUpdatedEvent(Playlist playlist) {
        this.playlist = playlist;
    }
}
