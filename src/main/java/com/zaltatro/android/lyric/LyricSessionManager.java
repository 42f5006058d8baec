package com.zaltatro.android.lyric;

import android.util.SparseArray;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.search.LyricCandidate;

/**
 * The lyric search page's cards: for each page the lyric candidate it shows and the LyricManager
 * that its lyric view follows. The page on screen follows the song's position (syncPosition,
 * refresh); release lets go of every card when the page goes.
 */
public class LyricSessionManager {
    private static final LyricSessionManager INSTANCE = new LyricSessionManager();

    private final SparseArray<LyricManager> managers = new SparseArray<>();
    private final SparseArray<LyricCandidate> searchItems = new SparseArray<>();
    private int currentPage;

    public static LyricSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putLyricManager(int page, LyricManager manager) {
        LyricManager old = managers.get(page);
        if (old != null && old != manager) {
            old.release();
        }
        managers.put(page, manager);
    }

    public synchronized LyricManager getLyricManager(int page) {
        return managers.get(page);
    }

    public synchronized void putSearchItem(int page, LyricCandidate item) {
        searchItems.put(page, item);
    }

    public synchronized LyricCandidate getSearchItem(int page) {
        return searchItems.get(page);
    }

    public synchronized void setCurrentPage(int page) {
        currentPage = page;
    }

    /** Moves the lyric of the page on screen to the song's position (ms). */
    public synchronized void syncPosition(long position) {
        LyricManager manager = managers.get(currentPage);
        if (manager != null) {
            manager.setPosition(position);
        }
    }

    /** Redraws the lyric of the page on screen. */
    public synchronized void refresh() {
        LyricManager manager = managers.get(currentPage);
        if (manager != null) {
            manager.refresh();
        }
    }

    public synchronized void release() {
        for (int i = 0; i < managers.size(); i++) {
            managers.valueAt(i).release();
        }
        managers.clear();
        searchItems.clear();
        currentPage = 0;
    }
}
