package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** Songs like the one a post uses. */
public class AlbumSimilarSongEntity {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long song_id;
        private String song_name;
        private String singer;
        private String song_hash;
        private String song_img;
        private int total;

        public long getSong_id() {
            return song_id;
        }

        public String getSong_name() {
            return song_name;
        }

        public String getSinger() {
            return singer;
        }

        public String getSong_hash() {
            return song_hash;
        }

        public String getSong_img() {
            return song_img;
        }

        /** How many music stories use this song. */
        public int getTotal() {
            return total;
        }
    }
}
