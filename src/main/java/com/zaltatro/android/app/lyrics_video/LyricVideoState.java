package com.zaltatro.android.app.lyrics_video;

/**
 * Polled playback view: progress against its maximum, a state code, and load and play flags.
 */
public interface LyricVideoState {

    public int getProgress();

    public int getMaxProgress();

    public int getState();

    public boolean isLoaded();

    public boolean isPlaying();
}
