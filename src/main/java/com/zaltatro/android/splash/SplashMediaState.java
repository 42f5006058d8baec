package com.zaltatro.android.splash;

/**
 * Whether the media of the splash on screen played: it stays true until the player fails to
 * start it, and is reported when the splash ends.
 */
public class SplashMediaState {
    private static final SplashMediaState instance = new SplashMediaState();

    public volatile boolean mediaPlaySuccess = true;

    public static SplashMediaState getInstance() {
        return instance;
    }
}
