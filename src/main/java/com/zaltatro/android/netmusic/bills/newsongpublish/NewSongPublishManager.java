package com.zaltatro.android.netmusic.bills.newsongpublish;

import java.util.LinkedHashSet;
import java.util.Set;

/** The newly published songs (by mix id) that the recommendation pages have shown since they last left the screen. */
public class NewSongPublishManager {
    private static final NewSongPublishManager INSTANCE = new NewSongPublishManager();

    private final Set<Long> pendingExposed = new LinkedHashSet<>();

    public static NewSongPublishManager getInstance() {
        return INSTANCE;
    }

    public synchronized void markExposed(long mixId) {
        if (mixId > 0) {
            pendingExposed.add(mixId);
        }
    }

    /** The page left the screen: what it showed is no longer pending. */
    public synchronized void clearPending() {
        pendingExposed.clear();
    }

    /** The new-song page left the screen. */
    public void release() {
        clearPending();
    }
}
