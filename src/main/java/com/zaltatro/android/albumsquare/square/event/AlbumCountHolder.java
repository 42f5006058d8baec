/*
 * Mutable count holder starting at 0, whose setter returns the holder itself so setting can be
 * chained.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumCountHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public AlbumCountHolder setCount(int count) {
        this.count = count;
        return this;
    }
}
