package com.zaltatro.android.albumsquare.square.entity;

import java.util.List;

/** The keywords that the search page offers before the user types. */
public class AlbumGuessYouWantSearchEntity {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String keyword;
        private int key_type;

        public String getKeyword() {
            return keyword;
        }

        public int getKey_type() {
            return key_type;
        }
    }
}
