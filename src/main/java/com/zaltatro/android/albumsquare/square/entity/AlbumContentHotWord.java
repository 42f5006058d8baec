package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** The hot search words that the album square's search box suggests. */
public class AlbumContentHotWord {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String hot_word;

        public String getHotWord() {
            return hot_word;
        }
    }
}
