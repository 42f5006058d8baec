package com.zaltatro.android.netmusic.search.callback;

import com.zaltatro.android.netmusic.search.view.SearchPageView;

/**
 * What the song result page tells its header entries: list height, the first singer and the room
 * left for the entry title.
 */
public interface SearchPageCallback extends SearchPageView {

    int getListHeight();

    String getFirstSingerName();

    /** The widest the entry title may be. */
    float computeTitleWidth();
}
