package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.musiclib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The songs of a playlist as the host process hands them to a mini app, read with Gson: the
 * playlist's songs ("song_data_list") and how many it has in all ("total"). Long lists come in
 * chunks, which {@link DataBean#addSongList} joins.
 */
public class MusicSheetListResponse {

    public static class DataBean implements Serializable {
        private ArrayList<SongDataListBean> song_data_list = new ArrayList<>();
        private int total;

        public ArrayList<SongDataListBean> getSong_data_list() {
            return song_data_list;
        }

        /** Adds a chunk of songs after those already here. */
        public void addSongList(ArrayList<SongDataListBean> songs) {
            if (songs != null) {
                song_data_list.addAll(songs);
            }
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One song, with every field that the host sent for it kept by name, so that it reaches the
         * mini app (and the player it is handed to) as it came.
         */
        public static class SongDataListBean extends LinkedHashMap<String, Object> implements Serializable {
        }
    }
}
