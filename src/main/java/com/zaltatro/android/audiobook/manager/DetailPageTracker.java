package com.zaltatro.android.audiobook.manager;

/**
 * Counts the album detail pages open at a time; each page reports its creation and its end.
 */
public class DetailPageTracker {

    private static final DetailPageTracker INSTANCE = new DetailPageTracker();

    private int openPages;

    public static DetailPageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onPageCreate() {
        openPages++;
    }

    public synchronized void onPageDestroy() {
        if (openPages > 0) {
            openPages--;
        }
    }

    /** How many album detail pages are open now. */
    public synchronized int getOpenPageCount() {
        return openPages;
    }
}
