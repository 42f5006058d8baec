package com.zaltatro.android.netmusic.radio.entity;

import java.util.List;

/**
 * A page of the recommended radio list: the albums of the page, with the page and total counts
 * the server sent.
 */
public class RadioPlaylist {

    public List<RadioTrack> list;
    private int currentPage;
    private int totalCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTracks(List<RadioTrack> tracks) {
        this.list = tracks;
    }
}
