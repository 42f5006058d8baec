package com.zaltatro.android.app.boot.media;

import com.zaltatro.android.splash.model.SplashAd;

/** Plays the media of the splash on screen and follows the splash screen's life. */
public interface PlaybackController {
    void setCurrentSplash(SplashAd splashAd);

    void play();

    void pause();

    void release();

    /** Reports whether the splash's media played. */
    void reportResult();
}
