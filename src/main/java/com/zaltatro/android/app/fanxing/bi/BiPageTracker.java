package com.zaltatro.android.app.fanxing.bi;

import android.os.SystemClock;

/** The live page shown last, and when, for the BI events that name the page they come from. */
public class BiPageTracker {
    private static String lastPage;
    private static long shownAt;

    public static synchronized void onPageShown(Object page) {
        lastPage = page == null ? null : page.getClass().getSimpleName();
        shownAt = SystemClock.elapsedRealtime();
    }

    public static synchronized String getLastPage() {
        return lastPage;
    }

    /** elapsedRealtime when the last page was shown; 0 never. */
    public static synchronized long getShownAt() {
        return shownAt;
    }
}
