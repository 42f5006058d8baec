package com.zaltatro.android.netmusic.search.callback;

/**
 * Events the search screen passes on to a result page.
 */
public interface SearchResultPageListener {

    /** The tab at this position became current. */
    void onHotItemClickFlag(int position);

    void onKeywordChanged(String keyword);

    /** The page is shown: register its receivers. */
    void onShowReceivers();
}
