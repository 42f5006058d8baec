package com.zaltatro.android.mymusic.event;

import com.zaltatro.android.mymusic.ValidLocalMusicRecord;

/**
 * Posted on the EventBus when a count of the user's songs is done: type 1 the local songs (with
 * their record), type 2 the cloud playlists.
 */
public class ValidMusicEvent {

    private final int type;
    private final ValidLocalMusicRecord data;

    public ValidMusicEvent(int type, ValidLocalMusicRecord data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public ValidLocalMusicRecord getData() {
        return data;
    }
}
