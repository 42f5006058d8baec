/*
 * Pairs a song list with its page number; both are set once in the constructor and only read
 * afterwards.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import com.zaltatro.android.common.entity.SongItem2;

import java.util.List;

public class SongPage {
    private List<SongItem2> songs;
    private int page;

    public List<SongItem2> getSongs() {
        return songs;
    }

    public int getPage() {
        return page;
    }

    public SongPage(List<SongItem2> songs, int page) {
        this.songs = songs;
        this.page = page;
    }
}
