package com.zaltatro.android.netmusic.ablumstore;

import android.widget.AbsListView;

/** A list's scroll listener that says when the list shows its last row (to load the next page) and when its scroll state changes. */
public abstract class AlbumScrollListener implements AbsListView.OnScrollListener {

    /** The last row came into view. */
    public abstract void onReachBottom();

    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onReachBottom();
        }
    }
}
