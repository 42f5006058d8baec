package com.zaltatro.android.app.splash.foresplash;

/**
 * What the fore splash left for the main screen when it handed over (0: nothing); the main screen
 * applies it once and resets it.
 */
public class ForeSplashState {
    private static final ForeSplashState instance = new ForeSplashState();

    private volatile int state;

    public static ForeSplashState getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
