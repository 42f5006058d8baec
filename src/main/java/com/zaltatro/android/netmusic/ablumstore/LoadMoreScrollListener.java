package com.zaltatro.android.netmusic.ablumstore;

import android.widget.AbsListView;

import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;

/**
 * The album store lists' scroll listener: besides the scroll states it hands on (to
 * onScrollStateChange and onScrollStateChanged(int)), it asks for the next page (onLoadMore) each
 * time the list's last row comes into view. The page keeps its own flag against asking twice for
 * the same page.
 */
public abstract class LoadMoreScrollListener extends ListScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMore();
        }
    }

    /** The list's new scroll state, as onScrollStateChange has it. */
    public void onScrollStateChanged(int scrollState) {
    }

    /** The last row is showing: the next page is wanted. */
    public abstract void onLoadMore();
}
