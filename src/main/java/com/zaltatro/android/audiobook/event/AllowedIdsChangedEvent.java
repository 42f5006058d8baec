package com.zaltatro.android.audiobook.event;

/** Posted when the chapters of an album that the listener may play changed (after a purchase check). */
public class AllowedIdsChangedEvent {
    private final int albumId;

    public AllowedIdsChangedEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
