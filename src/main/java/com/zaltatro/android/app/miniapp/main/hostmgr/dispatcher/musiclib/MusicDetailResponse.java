package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.musiclib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The songs that a mini app asked the host process about, read with Gson ("song_data_list"); long
 * answers come in chunks, which {@link DataBean#addSongList} joins.
 */
public class MusicDetailResponse {

    public static class DataBean implements Serializable {
        private ArrayList<MusicSheetListResponse.DataBean.SongDataListBean> song_data_list = new ArrayList<>();

        public ArrayList<MusicSheetListResponse.DataBean.SongDataListBean> getSong_data_list() {
            return song_data_list;
        }

        /** Adds a chunk of songs after those already here. */
        public void addSongList(ArrayList<MusicSheetListResponse.DataBean.SongDataListBean> songs) {
            if (songs != null) {
                song_data_list.addAll(songs);
            }
        }
    }
}
