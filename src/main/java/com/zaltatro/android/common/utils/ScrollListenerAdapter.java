package com.zaltatro.android.common.utils;

import android.widget.AbsListView;

/** A list scroll listener that does nothing, for listeners that need only one of its callbacks. */
public class ScrollListenerAdapter implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
