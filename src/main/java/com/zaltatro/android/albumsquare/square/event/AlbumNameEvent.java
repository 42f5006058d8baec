/*
 * Carries one name string, fixed at construction and read through getName.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumNameEvent {

    String name;

    public AlbumNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
