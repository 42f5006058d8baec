/*
 * Fixed-value LyricVideoState that always reports state 10, progress 0 against a maximum of 1,
 * playing as true and loaded as false.
 */
package com.zaltatro.android.app.lyrics_video;

public class DefaultLyricsVideoOptions implements LyricVideoState {
    @Override
    public int getState() {
        return 10;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public int getMaxProgress() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }
}
