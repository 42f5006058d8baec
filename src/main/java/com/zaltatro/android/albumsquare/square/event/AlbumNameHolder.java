/*
 * Mutable name holder, null until set; setName returns the holder so calls can be chained.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumNameHolder {
    private String name;
    public String getName() {
        return name;
    }

    public AlbumNameHolder setName(String name) {
        this.name = name;
        return this;
    }
}
