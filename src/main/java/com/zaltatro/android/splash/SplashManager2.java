package com.zaltatro.android.splash;

import com.zaltatro.android.splash.model.SplashAd;

/**
 * The state of the splash showing now, shared by the boot and the fore splash: which ad it is,
 * whether it is still showing, whether its video played and whether the user tapped it (a click is
 * reported only then), and whether the splash's media player can be used at all.
 */
public class SplashManager2 {

    private static volatile SplashManager2 instance;

    /** False once the splash's media player failed to load; later splashes skip their sound. */
    public volatile boolean playerAvailable = true;
    /** A splash with an ad is showing. */
    public volatile boolean splashing;
    /** The video of the splash showing played. */
    public volatile boolean videoPlayed;
    private volatile boolean clicked;
    private volatile SplashAd currentSplash;

    public static SplashManager2 getInstance() {
        if (instance == null) {
            synchronized (SplashManager2.class) {
                if (instance == null) {
                    instance = new SplashManager2();
                }
            }
        }
        return instance;
    }

    /** A new splash is about to show: nothing of the one before carries over. */
    public void prepare() {
        clicked = false;
        videoPlayed = false;
        splashing = false;
    }

    public void setCurrentSplash(SplashAd splashAd) {
        currentSplash = splashAd;
        splashing = splashAd != null;
    }

    public SplashAd getCurrentSplash() {
        return currentSplash;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /** The splash's click is reported only when the user tapped it. */
    public boolean isReportEnabled() {
        return clicked;
    }
}
