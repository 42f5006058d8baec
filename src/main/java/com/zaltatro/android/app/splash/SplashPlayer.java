package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.model.SplashAd;

/** Plays the sound or video that comes with a splash while it shows. */
public interface SplashPlayer {
    void setSplash(SplashAd splashAd);

    boolean isPlaying();

    /** Fades the sound out over fadeMillis, then pauses. */
    void pause(long fadeMillis);
}
