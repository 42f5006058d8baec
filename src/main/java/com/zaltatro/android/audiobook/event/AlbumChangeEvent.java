package com.zaltatro.android.audiobook.event;

/** Posted when an album's data changed, so that the pages showing its chapters bind them again. */
public class AlbumChangeEvent {
    private final int albumId;

    public AlbumChangeEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
