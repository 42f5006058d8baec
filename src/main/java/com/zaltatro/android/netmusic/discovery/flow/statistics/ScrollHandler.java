package com.zaltatro.android.netmusic.discovery.flow.statistics;

import android.widget.AbsListView;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;

/**
 * Follows the feed list's scrolling for its statistics: how far down the user read (the deepest
 * row seen once the list came to rest).
 */
public class ScrollHandler implements AdProcessReleasable {
    private int firstVisible;
    private int visibleCount;
    private int deepestRow = -1;

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            deepestRow = Math.max(deepestRow, firstVisible + visibleCount - 1);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    /** The deepest row that the list rested on; -1 before it came to rest. */
    public int getDeepestRow() {
        return deepestRow;
    }

    @Override
    public void release() {
        deepestRow = -1;
    }
}
