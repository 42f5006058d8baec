package com.zaltatro.android.albumsquare.square.entity;

/**
 * Posted on the EventBus when a post's like state or counts changed, so that every list and page
 * showing that post updates it.
 */
public class AlbumEntityEvent {

    private final AlbumVideoEntity entity;

    public AlbumEntityEvent(AlbumVideoEntity entity) {
        this.entity = entity;
    }

    public AlbumVideoEntity getEntity() {
        return entity;
    }

    public AlbumVideoEntity getData() {
        return entity;
    }

    public AlbumVideoEntity getVideoEntity() {
        return entity;
    }

    public AlbumVideoEntity getAlbumVideoEntity() {
        return entity;
    }
}
