package com.zaltatro.android.app.player.event;

/** A song's short-video count was shown on the player page: the song's hash and the count. */
public class ShortVideoExposeEvent {
    public final String hash;
    public final int count;

    public ShortVideoExposeEvent(String hash, int count) {
        this.hash = hash;
        this.count = count;
    }
}
