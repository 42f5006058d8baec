package com.zaltatro.android.audiobook.event;

/** Posted when the pay state of an album's chapters, as the server reports it, has changed. */
public class PayStateEvent {
    private final int albumId;

    public PayStateEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
