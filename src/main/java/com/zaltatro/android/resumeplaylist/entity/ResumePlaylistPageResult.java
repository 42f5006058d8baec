package com.zaltatro.android.resumeplaylist.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of a recoverable playlist's songs: the server's status (0 failed) and the page's songs. */
public class ResumePlaylistPageResult {
    private int status;
    private List<ResumeSong> songs = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ResumeSong> getSongs() {
        return songs;
    }

    public void setSongs(List<ResumeSong> songs) {
        this.songs = songs;
    }
}
