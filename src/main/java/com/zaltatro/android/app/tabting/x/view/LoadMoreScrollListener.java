/*
 * Scroll listener for a RecyclerView driven by a LinearLayoutManager. When scrolling goes idle, it
 * reports the visible range and signals when the list can't scroll further down with its last item
 * visible. When preloading is on, it asks for more data while the user scrolls down near the end.
 * Subclasses supply onLoadMore and onVisibleRangeChanged.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

public abstract class LoadMoreScrollListener extends GlideScrollListener {

    private boolean scrolledDown = false;
    /**
     * 是否在向下滑动到倒数第二条item时加载更多
     */
    private boolean preloadEnabled = false;

    public LoadMoreScrollListener() {

    }

    public LoadMoreScrollListener(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast requires a LinearLayoutManager, so any other layout manager throws
        // ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        final int totalItemCount = layoutManager.getItemCount();


        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Both indices are shifted down by one, so adapter positions 1..4 are reported as
            // 0..3, and position 0 as -1.
            onVisibleRangeChanged(layoutManager.findFirstVisibleItemPosition() - 1, layoutManager.findLastVisibleItemPosition() - 1);

            // 滑到底部检测
            if (!recyclerView.canScrollVertically(1) && lastVisibleItemPosition == totalItemCount - 1) {
                onReachBottom();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This reflects only the latest delta, so an upward scroll clears it.
        scrolledDown = dy > 0;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        final int totalItemCount = layoutManager.getItemCount();

        // 向下滑动接近底部时提前加载更多
        if (preloadEnabled) {
            // Example: with 10 items this fires once the last visible position reaches 8. It fires
            // on every downward onScrolled call in that range, not just once.
            if (lastVisibleItemPosition >= totalItemCount - 2 && scrolledDown) {
                onLoadMore();
            }
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Both device connectivity and EnvManager.isOnline() must hold.
        if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            return false;
        }
        if (!EnvManager.isOnline()) {
            return false;
        }

        return true;
    }

    public abstract void onLoadMore();

    /**
     * Default no-op that subclasses may override.
     */
    public void onReachBottom() {

    }

    public abstract void onVisibleRangeChanged(int startIndex, int endIndex);
}
