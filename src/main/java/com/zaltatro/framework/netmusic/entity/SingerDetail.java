package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;

/**
 * One page of an album search: whether it succeeded and the server's error code (kept as the
 * page), the total, the albums, the corrected keyword's owner when the server corrected the
 * search, how long the request took, and the page's loaded and empty marks.
 */
public class SingerDetail implements com.zaltatro.framework.netmusic.data.protocol.LogTarget {
    private boolean success;
    private int page;
    private int total;
    private String failReason;
    private AuthorInfo2 owner;
    private long timestamp;
    private ApmRecord perfRecord;
    private ArrayList<SingerAlbum> albums;
    private boolean empty;
    private boolean loaded;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The server's error code of the answer. */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** What kind of failure ended the request ("net" when it could not be sent). */
    public void setName(String failReason) {
        this.failReason = failReason;
    }

    /** The corrected search's owner, from the answer's correction info. */
    public void setName(AuthorInfo2 owner) {
        this.owner = owner;
    }

    public AuthorInfo2 getOwner() {
        return owner;
    }

    /** How long the request took, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPerfRecord(ApmRecord perfRecord) {
        this.perfRecord = perfRecord;
    }

    public ArrayList<SingerAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<SingerAlbum> albums) {
        this.albums = albums;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
