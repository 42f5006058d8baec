package com.zaltatro.android.app.player.comment.diversion;

/** A tag that users gave a song (shown on the player's right page, opening the tag's page). */
public class SongTag {
    private long id;
    private String name;

    public SongTag() {
    }

    public SongTag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
