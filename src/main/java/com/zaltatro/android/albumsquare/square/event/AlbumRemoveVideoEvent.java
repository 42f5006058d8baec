/*
 * Wraps one AlbumVideoEntity in a public field set by the constructor.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;

public class AlbumRemoveVideoEvent {

    public AlbumVideoEntity albumVideoEntity;

    public AlbumRemoveVideoEvent(AlbumVideoEntity entity) {
        this.albumVideoEntity = entity;
    }

    @Override
    public String toString() {
        // Concatenation prints a null entity as null instead of throwing.
        return "AlbumRemoveVideoEvent{" +
                "mAlbumVideoEntity=" + albumVideoEntity +
                '}';
    }
}
