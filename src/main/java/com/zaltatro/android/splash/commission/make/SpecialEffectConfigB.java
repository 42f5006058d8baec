/*
 * Fixed LyricVideoState that reports state 1, loaded and not playing, with progress 5 and a
 * maximum progress of 0. Every getter returns a constant, so all instances behave the same.
 */
package com.zaltatro.android.splash.commission.make;

import com.zaltatro.android.app.lyrics_video.LyricVideoState;

public class SpecialEffectConfigB implements LyricVideoState {
    @Override
    public int getState() {
        return 1;
    }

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
}
