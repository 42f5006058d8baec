package com.zaltatro.android.audiobook.event;

/** Posted when an album's chapter count is known or changed. */
public class ProgramCountEvent {
    private final int albumId;
    private final int count;

    public ProgramCountEvent(int albumId, int count) {
        this.albumId = albumId;
        this.count = count;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getCount() {
        return count;
    }
}
