package com.zaltatro.android.mymusic.playlist.entity;

/**
 * Holds a playlist id and name that are fixed at construction, since there are no setters.
 */
public class PlaylistInfo {
    private long id;
    private String name;

    public PlaylistInfo(long id, String name) {
        this.id = id;
        this.name = name;

    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

}
