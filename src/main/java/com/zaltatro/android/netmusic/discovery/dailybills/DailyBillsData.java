package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

/** What the daily recommendation requests deliver. */
public class DailyBillsData {

    /** One batch of recommended songs, in the server's order. */
    public static class SongsResult {
        private List<KGSong> songs = new ArrayList<>();

        public List<KGSong> getSongs() {
            return songs;
        }

        public void setSongs(List<KGSong> songs) {
            this.songs = songs != null ? songs : new ArrayList<KGSong>();
        }
    }
}
