package com.zaltatro.android.albumsquare.square.entity;

import java.util.ArrayList;

/** A page of the music stories related to a song's story. */
public class MusicStoryRelatedResponse {
    public int status;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private ArrayList<AlbumContentEntity> list;

        public int getTotal() {
            return total;
        }

        public ArrayList<AlbumContentEntity> getList() {
            return list;
        }
    }
}
