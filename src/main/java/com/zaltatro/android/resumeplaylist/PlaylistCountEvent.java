package com.zaltatro.android.resumeplaylist;

/** A recoverable playlist turned out to hold another number of songs than its entry said. */
public class PlaylistCountEvent {
    private final int listId;
    private final int count;

    public PlaylistCountEvent(int listId, int count) {
        this.listId = listId;
        this.count = count;
    }

    public int getListId() {
        return listId;
    }

    public int getCount() {
        return count;
    }
}
