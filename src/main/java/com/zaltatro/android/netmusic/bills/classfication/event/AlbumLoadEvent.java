package com.zaltatro.android.netmusic.bills.classfication.event;

/**
 * Posted on the EventBus when an album's page has loaded the album: its id, and whether the user
 * has collected it (collectState 1) or not (0).
 */
public class AlbumLoadEvent {
    public final int albumId;
    public int collectState;

    public AlbumLoadEvent(int albumId) {
        this.albumId = albumId;
    }
}
