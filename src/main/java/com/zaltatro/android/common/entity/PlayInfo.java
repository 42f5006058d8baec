package com.zaltatro.android.common.entity;

/**
 * The karaoke accompaniment that matches a song: its hash and its song id in the karaoke catalogue
 * (the id as the server writes it).
 */
public class PlayInfo {
    private final String hash;
    private final String songId;

    public PlayInfo(String hash, String songId) {
        this.hash = hash;
        this.songId = songId;
    }

    public String getHash() {
        return hash;
    }

    public String getSongId() {
        return songId;
    }
}
