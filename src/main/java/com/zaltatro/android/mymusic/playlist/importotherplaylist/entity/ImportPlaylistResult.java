package com.zaltatro.android.mymusic.playlist.importotherplaylist.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;

/**
 * A playlist read from another app's link: the server's status (1 for success), its error code and
 * message, the playlist's name and link, how many songs it has there and the songs matched here.
 */
public class ImportPlaylistResult {

    private int status;
    private int errorCode;
    private String errorMessage;
    private String playlistName;
    private String url;
    private int count;
    private ArrayList<KGMusic> list = new ArrayList<KGMusic>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** How many songs the playlist has in the other app. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The matched songs, never null. */
    public ArrayList<KGMusic> getList() {
        return list;
    }

    /** How many songs were matched. */
    public int getSongCount() {
        return list.size();
    }
}
