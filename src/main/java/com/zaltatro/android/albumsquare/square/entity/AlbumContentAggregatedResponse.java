package com.zaltatro.android.albumsquare.square.entity;

import java.util.ArrayList;

/** One page of the posts gathered under a topic, a song or a place. */
public class AlbumContentAggregatedResponse {
    public int status;
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private String session;
        private ArrayList<AlbumContentEntity> list;
        private AlbumNewConversation topic;

        public int getTotal() {
            return total;
        }

        public String getSession() {
            return session;
        }

        public ArrayList<AlbumContentEntity> getList() {
            return list;
        }

        public AlbumNewConversation getTopic() {
            return topic;
        }
    }
}
