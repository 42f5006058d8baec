/*
 * Wraps one AlbumVideoEntity in a public field set by the constructor.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;

public class AlbumVideoEvent {
    public AlbumVideoEntity albumVideoEntity;

    public AlbumVideoEvent(AlbumVideoEntity entity) {
        this.albumVideoEntity = entity;
    }
}
