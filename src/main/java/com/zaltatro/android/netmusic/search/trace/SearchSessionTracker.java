package com.zaltatro.android.netmusic.search.trace;

/**
 * Whether a search session has started since the screen opened, when, and whether the screen is
 * still on its first entry.
 */
public class SearchSessionTracker {
    private static final SearchSessionTracker INSTANCE = new SearchSessionTracker();

    private boolean started;
    private long startTime;
    private boolean firstEntry = true;

    public static SearchSessionTracker getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        started = true;
        startTime = System.currentTimeMillis();
    }

    public synchronized long getStartTime() {
        return startTime;
    }

    public synchronized boolean isFirstEntry() {
        return firstEntry;
    }

    public synchronized void setFirstEntry(boolean firstEntry) {
        this.firstEntry = firstEntry;
    }
}
