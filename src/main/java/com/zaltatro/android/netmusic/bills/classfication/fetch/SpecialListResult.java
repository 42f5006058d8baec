package com.zaltatro.android.netmusic.bills.classfication.fetch;

import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;

import java.util.ArrayList;

/** One page of a category's playlists (CategorySpecialFetcher): the total count and the page's playlists. */
public class SpecialListResult {
    private int total;
    private ArrayList<AlbumSong> specialList = new ArrayList<AlbumSong>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<AlbumSong> getSpecialList() {
        return specialList;
    }

    /** The page's playlists, as the category page reads them. */
    public ArrayList<AlbumSong> getList() {
        return specialList;
    }

    public void setSpecialList(ArrayList<AlbumSong> specialList) {
        this.specialList = specialList;
    }
}
