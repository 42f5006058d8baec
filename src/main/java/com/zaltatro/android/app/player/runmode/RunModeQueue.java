package com.zaltatro.android.app.player.runmode;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs that run mode plays, as clients add them, read page by page.
 */
public class RunModeQueue {

    private static final RunModeQueue INSTANCE = new RunModeQueue();

    private final List<KGMusicWrapper> songs = new ArrayList<>();

    public static RunModeQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void add(KGMusicWrapper wrapper) {
        if (wrapper != null) {
            songs.add(wrapper);
        }
    }

    public synchronized void clear() {
        songs.clear();
    }

    public synchronized int getCount() {
        return songs.size();
    }

    /** The songs of page pageIndex (from 0) of perPage songs; empty past the end. */
    public synchronized KGMusicWrapper[] getPage(int pageIndex, int perPage) {
        if (pageIndex < 0 || perPage <= 0) {
            return new KGMusicWrapper[0];
        }
        int from = Math.min(pageIndex * perPage, songs.size());
        int to = Math.min(from + perPage, songs.size());
        return songs.subList(from, to).toArray(new KGMusicWrapper[0]);
    }

    synchronized KGMusicWrapper[] getAll() {
        return songs.toArray(new KGMusicWrapper[0]);
    }
}
