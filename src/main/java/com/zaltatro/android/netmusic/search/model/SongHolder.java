package com.zaltatro.android.netmusic.search.model;

import com.zaltatro.framework.database.SongDao;

/**
 * A song a search banner keeps for its keyword until the page plays it (SearchBannerSection's
 * song cache), and whether it came from that cache.
 */
public class SongHolder {

    private SongDao.SongRow songRow;
    private boolean cached;

    public SongDao.SongRow getSongRow() {
        return songRow;
    }

    public void setSongRow(SongDao.SongRow songRow) {
        this.songRow = songRow;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
