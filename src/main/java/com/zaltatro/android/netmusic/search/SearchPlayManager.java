package com.zaltatro.android.netmusic.search;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Remembers the songs that a page last tried to play or add while a VIP check stood in the way,
 * and which page that was. When the VIP state changes, the page that finds its own class name on
 * the pending item finishes the action and clears it, so the action runs once.
 */
public final class SearchPlayManager {

    private static SearchPlayManager instance;

    private SearchPlayItem currentItem;

    private SearchPlayManager() {
    }

    public static synchronized SearchPlayManager getInstance() {
        if (instance == null) {
            instance = new SearchPlayManager();
        }
        return instance;
    }

    /** Drops the pending item with the manager (the main screen's exit). */
    public static synchronized void release() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    public synchronized void setCurrentItem(SearchPlayItem item) {
        this.currentItem = item;
    }

    public synchronized SearchPlayItem getCurrentItem() {
        return currentItem;
    }

    public synchronized void clear() {
        currentItem = null;
    }

    /** Stops what this manager would still finish: the pending item is dropped. */
    public void stop() {
        clear();
    }

    /** Resumes playback once the user may play (after the login that stood in the way). */
    public void play() {
        PlaybackServiceUtil.play();
    }

    public void add(SearchPlayItem item) { setCurrentItem(item); }
    public void addItem(SearchPlayItem item) { setCurrentItem(item); }
    public void setPlayItem(SearchPlayItem item) { setCurrentItem(item); }
    public void addPlayRecord(SearchPlayItem item) { setCurrentItem(item); }
    public void addRecord(SearchPlayItem item) { setCurrentItem(item); }
    public SearchPlayItem getCurrent() { return getCurrentItem(); }
    public SearchPlayItem getPendingItem() { return getCurrentItem(); }
    public void clearCurrentItem() { clear(); }
    public void clearPendingItem() { clear(); }

    /** The page (its class name) and the songs of a pending action. */
    public static class SearchPlayItem {
        private final String className;
        private final List<KGMusic> songs;

        public SearchPlayItem(String className, List<KGMusic> songs) {
            this.className = className;
            this.songs = songs == null ? Collections.<KGMusic>emptyList() : new ArrayList<>(songs);
        }

        public SearchPlayItem(String className, KGMusic song) {
            this(className, Collections.singletonList(song));
        }

        public String getClassName() {
            return className;
        }

        public List<KGMusic> getSongs() {
            return songs;
        }

        public String getPageClassName() { return className; }
        public String getFragmentClassName() { return className; }
        public String getSourceClass() { return className; }
        public String getIdentifier() { return className; }
        public List<KGMusic> getData() { return songs; }
        public List<KGMusic> getSong() { return songs; }
        public List<KGMusic> getSongId() { return songs; }
        public List<KGMusic> getListId() { return songs; }
        public List<KGMusic> getTaskId() { return songs; }
    }

    /** The name that the song list menu uses for the same pending item. */
    public static class PlayRecord extends SearchPlayItem {
        public PlayRecord(String className, List<KGMusic> songs) {
            super(className, songs);
        }
    }
}
