package com.zaltatro.android.netmusic.search.session;

/**
 * Hands out the id of the current search, a new one per search; released when the search screen
 * closes.
 */
public class SearchIdManager {
    private static SearchIdManager instance;

    private long sequence;
    private String currentId;

    public static synchronized SearchIdManager getInstance() {
        if (instance == null) {
            instance = new SearchIdManager();
        }
        return instance;
    }

    public synchronized String newSearchId() {
        sequence++;
        currentId = System.currentTimeMillis() + "_" + sequence;
        return currentId;
    }

    public synchronized String getCurrentId() {
        return currentId;
    }

    public synchronized void reset() {
        currentId = null;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void release() {
        releaseInstance();
    }
}
