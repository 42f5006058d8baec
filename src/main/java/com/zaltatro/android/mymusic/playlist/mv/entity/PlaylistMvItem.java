package com.zaltatro.android.mymusic.playlist.mv.entity;

/** A row of a playlist's MV list: its view type (297 for an MV) and its id. */
public class PlaylistMvItem {
    public static final int TYPE_MV = 297;

    private int type;
    private long id;

    public PlaylistMvItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
