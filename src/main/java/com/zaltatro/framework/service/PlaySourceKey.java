package com.zaltatro.framework.service;

/** Where a song that is about to play was started from: its hash, its quality ("" for any) and the source. */
public class PlaySourceKey {

    public final String hash;
    public final String quality;
    public final String source;

    private PlaySourceKey(String hash, String quality, String source) {
        this.hash = hash;
        this.quality = quality;
        this.source = source;
    }

    public static PlaySourceKey create(String hash, String quality, String source) {
        return new PlaySourceKey(hash, quality, source);
    }
}
