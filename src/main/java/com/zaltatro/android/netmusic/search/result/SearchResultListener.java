package com.zaltatro.android.netmusic.search.result;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Told when a row of the search results is clicked.
 */
public interface SearchResultListener {
    void onItemClick2(EasyTraceEvent event, int[] positions, int playState);

    void onSongItemClick2(int playState);
}
