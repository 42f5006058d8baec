/*
 * Mutable holder for one page of resumable playlists, carrying an error code and paging fields
 * (page number, total, page size, timestamp). Setters fill it, and callers read back the error
 * code and the playlist list.
 */
package com.zaltatro.android.resumeplaylist.entity;

import java.util.List;

public class ResumePlaylistPage {

    private int errorCode;
    private int page;
    private int total;
    private int pageSize;
    private long timestamp;

    /**
     * Stays null until setPlaylists is called, and the getter hands back this same list reference.
     */
    private List<ResumePlaylist> playlists;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ResumePlaylist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<ResumePlaylist> playlists) {
        this.playlists = playlists;
    }
}
