package com.zaltatro.android.mymusic.playlist.event;

/** A playlist was renamed: its id and new name, for the list pages that show it. */
public class PlaylistNameEvent {
    private final int id;
    private final String name;

    public PlaylistNameEvent(int id, String name) {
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
