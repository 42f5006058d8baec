package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;

import java.util.ArrayList;

/**
 * One page of a playlist search: the playlists found, how many there are in all, and how the
 * request went (status 1 for a good answer, the server's error code otherwise, and how long the
 * answer took).
 */
public class ClassificationPage implements com.zaltatro.framework.netmusic.data.protocol.LogTarget {
    private int status;
    private int errorCode;
    private int total;
    private long timestamp;
    /** Set once no further page is to load. */
    private boolean loaded;
    private ArrayList<AlbumSong> categories = new ArrayList<AlbumSong>();

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's error code of the page (145: nothing matched); 0 when it had none. */
    public int getPage() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** How long the answer took, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The playlists of the page; never null. */
    public ArrayList<AlbumSong> getCategories() {
        return categories;
    }
}
