package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The karaoke cover counts (opus counts) of songs known in this run, by the song's hash, so that
 * the song menus do not ask for them again; 0 for a song whose count is unknown.
 */
public class OpusCountCache {

    private static final OpusCountCache INSTANCE = new OpusCountCache();

    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static OpusCountCache getInstance() {
        return INSTANCE;
    }

    public synchronized int getCount(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        Integer count = counts.get(hash.toLowerCase());
        return count == null ? 0 : count;
    }

    public synchronized void putCount(String hash, int count) {
        if (!TextUtils.isEmpty(hash)) {
            counts.put(hash.toLowerCase(), count);
        }
    }
}
