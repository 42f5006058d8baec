package com.zaltatro.android.netmusic.search.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ids the searches of one search screen were given, by keyword. The screen resets it when it
 * opens, so ids of an earlier screen do not carry over, and nothing is kept while it is disabled.
 */
public class SearchIdCache {
    private static final SearchIdCache INSTANCE = new SearchIdCache();

    private final Map<String, String> ids = new LinkedHashMap<>();
    private boolean enabled;

    public static SearchIdCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String keyword, String searchId) {
        if (enabled && keyword != null) {
            ids.put(keyword, searchId);
        }
    }

    public synchronized String get(String keyword) {
        return ids.get(keyword);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void reset() {
        ids.clear();
    }
}
