package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/** A tab of the background picker: its title (or the server's tab name) and its pictures. */
public class RecommendSection {

    private int tid;
    private String tname;
    private String title;
    private List<RecommendSong> songs;

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title != null ? title : tname;
    }

    public List<RecommendSong> getSongs() {
        return songs;
    }

    public void setSongs(List<RecommendSong> songs) {
        this.songs = songs;
    }
}
