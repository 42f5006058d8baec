package com.zaltatro.android.netmusic.search;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

/**
 * Keeps one "add to playlist" that a page started and that waits for the user to become a VIP
 * (or sign in): the page that parked it finishes it when the state changes, then clears it.
 */
public class PendingCollectManager {

    private static final PendingCollectManager INSTANCE = new PendingCollectManager();

    private PendingItem pending;

    public static PendingCollectManager getInstance() {
        return INSTANCE;
    }

    /** The songs to add and the page (its class name) that parked them. */
    public static class PendingItem {
        private final String className;
        private final List<KGMusic> musics;

        public PendingItem(String className, List<KGMusic> musics) {
            this.className = className;
            this.musics = musics;
        }

        public String getClassName() {
            return className;
        }

        public List<KGMusic> getMusics() {
            return musics;
        }
    }

    /** Parks the item, replacing one parked before. */
    public synchronized void setPending(PendingItem item) {
        pending = item;
    }

    /** The parked item; null when none waits. */
    public synchronized PendingItem getPending() {
        return pending;
    }

    public synchronized void clear() {
        pending = null;
    }
}
