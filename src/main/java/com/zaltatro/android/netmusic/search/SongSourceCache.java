package com.zaltatro.android.netmusic.search;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

/** The songs a page last handed on (to a playlist or the queue), with the page's class name. */
public class SongSourceCache {
    private static final SongSourceCache INSTANCE = new SongSourceCache();
    private Entry last;

    public static SongSourceCache b() {
        return INSTANCE;
    }

    public synchronized void a(Entry entry) {
        last = entry;
    }

    public synchronized Entry getLast() {
        return last;
    }

    /** The songs of one hand-on and the page that did it. */
    public static class Entry {
        public final String owner;
        public final List<KGMusic> songs;

        public Entry(String owner, List<KGMusic> songs) {
            this.owner = owner;
            this.songs = songs;
        }
    }
}
