package com.zaltatro.android.netmusic.discovery.ui;

import android.widget.AbsListView;

/**
 * A list's scroll listener that hands each new scroll state to onScrollStateChange, where pages
 * pause their image loads on a fling and resume them when the finger scrolls. Subclasses call
 * super from the two list callbacks they override.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChange(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** The list's new scroll state: SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL or SCROLL_STATE_FLING. */
    public void onScrollStateChange(int scrollState) {
    }
}
