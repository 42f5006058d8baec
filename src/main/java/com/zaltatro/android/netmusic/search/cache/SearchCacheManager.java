package com.zaltatro.android.netmusic.search.cache;

import com.zaltatro.android.netmusic.search.cache.model.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the search keywords handed out ahead while the app runs; each update replaces them, and
 * null or an empty list clears them.
 */
public class SearchCacheManager {
    private static final SearchCacheManager INSTANCE = new SearchCacheManager();

    private volatile List<SearchItem> items = Collections.emptyList();

    public static SearchCacheManager getInstance() {
        return INSTANCE;
    }

    public void updateSearchItems(List<SearchItem> searchItems) {
        items = searchItems == null ? Collections.<SearchItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<SearchItem>(searchItems));
    }
}
