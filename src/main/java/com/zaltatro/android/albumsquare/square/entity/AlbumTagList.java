package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** The topic picker's tabs. */
public class AlbumTagList {
    private int status;
    private List<AlbumTagEntity> data;

    public int getStatus() {
        return status;
    }

    public List<AlbumTagEntity> getData() {
        return data;
    }
}
