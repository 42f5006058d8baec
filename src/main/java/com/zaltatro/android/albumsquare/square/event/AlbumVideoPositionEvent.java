/*
 * Carries a video entity, its position and a selected flag. It has two constructors: the
 * two-argument one leaves selected false, the three-argument one sets it.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;

public class AlbumVideoPositionEvent {

    AlbumVideoEntity albumVideoEntity;
    /**
     * These initializers run before either constructor body, so the two-argument constructor keeps
     * selected at false.
     */
    int position = 0;
    boolean selected = false;

    public AlbumVideoPositionEvent(AlbumVideoEntity albumVideoEntity, int position) {
        this.albumVideoEntity = albumVideoEntity;
        this.position = position;
    }

    public AlbumVideoPositionEvent(AlbumVideoEntity albumVideoEntity, int position, boolean selected) {
        this.albumVideoEntity = albumVideoEntity;
        this.position = position;
        this.selected = selected;
    }

    public AlbumVideoEntity getAlbumVideoEntity() {
        return albumVideoEntity;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }
}
