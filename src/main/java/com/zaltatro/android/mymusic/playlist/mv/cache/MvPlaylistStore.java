package com.zaltatro.android.mymusic.playlist.mv.cache;

import com.zaltatro.android.common.entity.MV;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The MVs saved on this device in this run, in the order they were saved, found by the key the
 * pages give them (the MV's status number as text).
 */
public class MvPlaylistStore {
    private static final Map<String, MV> mvs = new LinkedHashMap<String, MV>();

    private static String keyOf(MV mv) {
        return String.valueOf(mv.getStatus());
    }

    public static synchronized MV find(String key) {
        return mvs.get(key);
    }

    public static synchronized void add(MV mv) {
        if (mv != null) {
            mvs.put(keyOf(mv), mv);
        }
    }

    /** Replaces the saved MV of the same key; an MV not saved yet stays out. */
    public static synchronized void update(MV mv) {
        if (mv != null && mvs.containsKey(keyOf(mv))) {
            mvs.put(keyOf(mv), mv);
        }
    }
}
