package com.zaltatro.android.app.player.entity;

/** How many short videos a song's accompaniment has, by the song's audio id. */
public class VideoCountInfo {
    public final long audioId;
    public final int count;

    public VideoCountInfo(long audioId, int count) {
        this.audioId = audioId;
        this.count = count;
    }
}
