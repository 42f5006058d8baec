package com.zaltatro.android.app.remixflutter.event;

import com.zaltatro.android.common.entity.KGSong;

/** Asks the player page to play a song, marked favourite or not. */
public class PlaySongEvent {

    public KGSong song;
    public boolean favorite;
}
