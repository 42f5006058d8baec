package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

/** One page of a recently played list's songs as the server gave it: its songs and the list's total. */
class ExposureTracker {

    private List<KGMusic> songs = new ArrayList<KGMusic>();
    private int total;

    public List<KGMusic> getSongs() {
        return songs;
    }

    public void setSongs(List<KGMusic> songs) {
        this.songs = songs;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
