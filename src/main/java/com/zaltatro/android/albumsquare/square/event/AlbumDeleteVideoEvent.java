/*
 * Wraps one AlbumVideoEntity in a public, writable field set by the constructor.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.albumsquare.square.entity.AlbumVideoEntity;

public class AlbumDeleteVideoEvent {
    public AlbumVideoEntity mAlbumVideoEntity;

    public AlbumDeleteVideoEvent(AlbumVideoEntity entity) {
        this.mAlbumVideoEntity = entity;
    }

    @Override
    public String toString() {
        // String concatenation prints a null entity as null rather than throwing.
        return "AlbumDeleteVideoEvent{" +
                "mAlbumVideoEntity=" + mAlbumVideoEntity +
                '}';
    }
}
