package com.zaltatro.android.netmusic.bills.newsongpublish;

/**
 * Whether this start's splash is done with the new-song list: once set, the splash leaves the
 * home page's new-song list as it is.
 */
public class NewSongPublishHelper {
    private static volatile boolean splashDone;

    public static boolean isSplashDone() {
        return splashDone;
    }

    public static void setSplashDone(boolean done) {
        splashDone = done;
    }
}
