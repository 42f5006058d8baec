package com.zaltatro.android.app.lyrics_video.player;

/**
 * Where a lyric video's playback stands on the song's timeline, in ms: the section played
 * (startTime to endTime), the part looped, and the current position that the audio player or a
 * timer moves on.
 */
public class LyricsSource {
    public long startTime;
    public long endTime;
    public long loopStart;
    public long loopEnd;
    private volatile long position;

    /** Back to the start of the section. */
    public void reset() {
        position = startTime;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getCurrentTime() {
        return position;
    }

    /** The section's length. */
    public long getDuration() {
        return endTime - startTime;
    }
}
