package com.zaltatro.android.mymusic.localmusic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The comment counts of songs, by hash, as the comment count requests returned them, so that
 * lists and the player show a count without asking again. A song whose count is known needn't be
 * requested (the callers ask contains, hasCount, isCached or isExcluded for that).
 */
public class CommentCountCache {

    private static final CommentCountCache INSTANCE = new CommentCountCache();

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static CommentCountCache getInstance() {
        return INSTANCE;
    }

    public void put(String hash, int count) {
        if (hash != null) {
            counts.put(hash.toLowerCase(java.util.Locale.US), count);
        }
    }

    /** The song's count, 0 when it isn't known. */
    public int getCount(String hash) {
        Integer count = hash == null ? null : counts.get(hash.toLowerCase(java.util.Locale.US));
        return count == null ? 0 : count;
    }

    public boolean contains(String hash) {
        return hash != null && counts.containsKey(hash.toLowerCase(java.util.Locale.US));
    }

    public boolean hasCount(String hash) {
        return contains(hash);
    }

    public boolean isCached(String hash) {
        return contains(hash);
    }

    /** A song whose count is known is left out of the next request. */
    public boolean isExcluded(String hash) {
        return contains(hash);
    }
}
