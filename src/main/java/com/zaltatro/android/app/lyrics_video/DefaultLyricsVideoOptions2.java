/*
 * Fixed LyricVideoState answers: not playing, loaded, progress 5 against a max progress of 0, and
 * state 15. Nothing in the class changes these values.
 */
package com.zaltatro.android.app.lyrics_video;

public class DefaultLyricsVideoOptions2 implements LyricVideoState {

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public int getProgress() {
        return 5;
    }

    @Override
    public int getMaxProgress() {
        return 0;
    }

    @Override
    public int getState() {
        return 15;
    }
}
