/*
 * Snapshot of playback with playing, paused and muted flags and a time in milliseconds, all fixed
 * at construction. Getters expose the time and the playing and paused flags.
 */
package com.zaltatro.android.app.player.shortvideo.event;

public class PlaybackState {
    private boolean playing;
    private long timeMs;
    private boolean paused;
    private boolean muted;

    public PlaybackState(boolean playing, long timeMs, boolean paused, boolean muted) {
        this.playing = playing;
        this.timeMs = timeMs;
        this.paused = paused;
        this.muted = muted;
    }

    public long getTimeMs() {
        return timeMs;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }
}
