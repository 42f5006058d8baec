package com.zaltatro.android.common.utils;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Base of a page that shows a list inside a host screen: it listens to the scrolling of its list
 * (a ListView or a RecyclerView). The page keeps no scroll state of its own; pages that follow
 * the scrolling override these callbacks.
 */
public abstract class BaseListFragment implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onRecyclerScrolled(RecyclerView view, int dx, int dy) {
    }
}
