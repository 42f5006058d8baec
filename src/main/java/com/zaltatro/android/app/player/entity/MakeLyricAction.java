package com.zaltatro.android.app.player.entity;

/**
 * Opens the lyric maker once the check allows it; the check marks a song that isn't in the
 * catalogue (not a catalogue song), which the maker is told.
 */
public abstract class MakeLyricAction implements Runnable {
    private boolean kugouSong = true;

    public boolean isKugouSong() {
        return kugouSong;
    }

    public void setKugouSong(boolean kugouSong) {
        this.kugouSong = kugouSong;
    }
}
