/*
 * Carries a list of song maps with a ready flag, and separately a KGSong with a favorite flag.
 */
package com.zaltatro.android.app.remixflutter.model;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListState {
    public ArrayList<HashMap<String, Object>> songs;
    public boolean ready;
	public KGSong song;
	public boolean favorite;

    public SongListState(ArrayList<HashMap<String, Object>> songs, boolean ready) {
        this.songs = songs;
        this.ready = ready;
    }

    /**
     * Leaves songs null and ready false; neither constructor sets song or favorite.
     */
    public SongListState() {

    }
}
