package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/**
 * The songs that a song-info answer gives (status 1 is success, else errorCode tells why).
 */
public class AIResponse {
    private int status;
    private int errorCode;
    private List<KGSong> songs;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<KGSong> getSongs() {
        return songs;
    }

    public void setSongs(List<KGSong> songs) {
        this.songs = songs;
    }

    public List<KGSong> getData() {
        return songs;
    }

    public List<KGSong> getItems() {
        return songs;
    }

    /** At least one song came back. */
    public boolean hasSongInfo() {
        return isSuccess() && songs != null && !songs.isEmpty();
    }

    public boolean hasMore() {
        return hasSongInfo();
    }
}
