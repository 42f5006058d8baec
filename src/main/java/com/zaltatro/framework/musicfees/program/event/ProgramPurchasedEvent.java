package com.zaltatro.framework.musicfees.program.event;

/** Posted on the EventBus when programs of an audio album were recorded as bought. */
public class ProgramPurchasedEvent {

    private final int albumId;

    public ProgramPurchasedEvent(int albumId) {
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }
}
