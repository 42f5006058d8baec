package com.zaltatro.framework.musicfees.task.event;

/**
 * Posted on EventBus once a bought album (or audio book) is recorded for the user.
 */
public class AlbumBuyEvent {
    private final int albumId;

    public AlbumBuyEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
