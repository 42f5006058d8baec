package com.zaltatro.android.netmusic.search.cache;

/**
 * A cached search entry whose title a result page gives (AbstractSearchResultPage.getEntryTitle).
 */
public class SearchCacheEntry {
}
