package com.zaltatro.android.mymusic.localmusic.backupRecovery.bean;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/** One page of the songs that a device backed up: the status (1 success), the total of all pages and this page's songs. */
public class SongsResult {
    private int status;
    private int totalCount;
    private ArrayList<KGSong> songs = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }
}
