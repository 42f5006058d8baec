/*
 * Event payload that carries one album id in a public, mutable long field.
 */
package com.zaltatro.android.userCenter.newest.event;

public class AlbumIdHolder {
    public long albumId;

    public AlbumIdHolder(long albumId) {
        this.albumId = albumId;
    }
}
