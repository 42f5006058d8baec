package com.zaltatro.android.app.tabting.x.event.song;

import com.zaltatro.android.common.entity.KGSong;

/** Posted on the EventBus when the new-song list's selected (previewed) song changes; null when none is. */
public class SongSelectedEvent {

    private final KGSong song;

    public SongSelectedEvent(KGSong song) {
        this.song = song;
    }

    public KGSong getSong() {
        return song;
    }
}
