package com.zaltatro.android.albumsquare.square.entity;

import java.util.ArrayList;

/** A page of the user's own posts. */
public class AlbumMineResponse {
    public int status;
    public DataBean data;

    public static class DataBean {
        public int total;
        public ArrayList<AlbumMineEntity> list;
    }
}
