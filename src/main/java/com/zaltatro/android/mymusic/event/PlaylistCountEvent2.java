package com.zaltatro.android.mymusic.event;

/**
 * Posted on the event bus when the list of a history tab changes: the kind of list (1 playlists,
 * 2 albums, 4 programs) and the value that the poster gives with it.
 */
public class PlaylistCountEvent2 {
    private final int type;
    private final int count;

    public PlaylistCountEvent2(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
