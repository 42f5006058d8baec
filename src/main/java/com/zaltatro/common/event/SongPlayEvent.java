package com.zaltatro.common.event;

import com.zaltatro.android.common.entity.KGSong;

/** Posted on EventBus when a search result song is asked to play, with that song. */
public class SongPlayEvent {
    private final KGSong song;

    public SongPlayEvent(KGSong song) {
        this.song = song;
    }

    public KGSong getSong() {
        return song;
    }
}
