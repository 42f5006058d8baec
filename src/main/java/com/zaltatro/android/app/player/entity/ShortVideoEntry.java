package com.zaltatro.android.app.player.entity;

/**
 * Where the player's short videos open: at the video at position, and from which part of the page
 * (source, as the statistics name it).
 */
public class ShortVideoEntry {
    public int position;
    public String source;

    public ShortVideoEntry(int position, String source) {
        this.position = position;
        this.source = source;
    }
}
