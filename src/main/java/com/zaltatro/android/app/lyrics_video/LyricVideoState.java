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

    /** The maker pages read the same values under these names: the panel shown first (the progress). */
    default int getInitialPanel() {
        return getProgress();
    }

    /** The most pictures (or videos) that may be picked (the state code). */
    default int getMaxSelectCount() {
        return getState();
    }

    /** The lyric effect selected at first (the maximum progress). */
    default int getDefaultLyricsEffect() {
        return getMaxProgress();
    }

    /** Whether the music tab shows (the loaded flag). */
    default boolean isMusicTabVisible() {
        return isLoaded();
    }

    /** Whether the cut (photo) tab shows (the playing flag). */
    default boolean isCutTabVisible() {
        return isPlaying();
    }
}
