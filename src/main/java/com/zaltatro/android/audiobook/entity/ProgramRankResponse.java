package com.zaltatro.android.audiobook.entity;

import java.util.List;

/**
 * One page of an audio book ranking, read by Gson: status 1 is a good answer; data.albums holds the
 * ranked albums.
 */
public class ProgramRankResponse {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AudioBookAlbumBean> albums;

        public List<AudioBookAlbumBean> getAlbums() {
            return albums;
        }
    }
}
