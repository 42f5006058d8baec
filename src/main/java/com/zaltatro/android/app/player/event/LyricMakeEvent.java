package com.zaltatro.android.app.player.event;

/** Asks the player page to open the lyric maker for a song (its hash) and, when editing one, its lyric. */
public class LyricMakeEvent {
    private final String hash;
    private final String lyricId;

    public LyricMakeEvent(String hash, String lyricId) {
        this.hash = hash;
        this.lyricId = lyricId;
    }

    public String getHash() {
        return hash;
    }

    public String getLyricId() {
        return lyricId;
    }
}
