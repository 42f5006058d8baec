package com.zaltatro.android.app.splash;

/**
 * The moments of the cold-start splash, for start-up timing: when the splash activity was
 * created, when its splash came on screen, and whether that splash was an ad.
 */
public class LyricsParser {
    /** elapsedRealtime when the splash activity was constructed. */
    public static volatile long instanceTime;
    /** elapsedRealtime when the splash came on screen. */
    public static volatile long facedTime;
    /** Whether the splash on screen was an ad. */
    public static volatile boolean showSplashAd;
}
