package com.zaltatro.android.mymusic.playlist.event;

/** An entry of the "my music" list changed its title: the entry's id and its new name. */
public class MediaItemChangeEvent {
    private final int id;
    private final String name;

    public MediaItemChangeEvent(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
