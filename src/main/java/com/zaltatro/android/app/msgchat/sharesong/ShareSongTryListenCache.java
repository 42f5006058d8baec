package com.zaltatro.android.app.msgchat.sharesong;

import java.util.HashMap;
import java.util.Map;

/**
 * What the song picker's try-listen has fetched for each song (by its key), kept while the picker
 * is open and dropped when it closes.
 */
public class ShareSongTryListenCache {
    private static final Map<String, Object> CACHE = new HashMap<>();

    /** The picker is done: everything kept for its try-listen goes. */
    public static synchronized void clear() {
        CACHE.clear();
    }
}
