package com.zaltatro.android.app.lyrics_video.player;

/** A section of a song, start and end in ms on the song's timeline. */
public class TimeRange {
    public long start;
    public long end;

    public TimeRange() {
    }

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
