/*
 * Decides whether the scrollable view held by the ScrollableHelper base is scrolled to its top, by
 * testing the view's concrete type in a fixed order and calling the matching check. A null view
 * counts as not at top, and a view that is not shown counts as at top. The first matching
 * instanceof test wins, and any other view type throws IllegalStateException naming its class.
 */
package com.zaltatro.android.albumsquare.square.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.tencent.smtt.sdk.WebView;

public class AlbumScrollableHelper extends ScrollableHelper {

    public AlbumScrollableHelper() {
        super();
    }

    @Override
    public boolean isTop() {

        View scrollableView = getScrollableView();
        if (scrollableView == null) {
            return false;
        } else if (!scrollableView.isShown()) {
            return true;
        } else if (scrollableView instanceof PullToRefreshRecycleView) {
            return isPullToRefreshTop(((PullToRefreshRecycleView) scrollableView));
        } else if (scrollableView instanceof AdapterView) {
            return isAdapterViewTop((AdapterView<?>) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            return isScrollViewTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof LinearLayout) {
            return isLinearLayoutTop((LinearLayout) scrollableView);
        } else if (scrollableView instanceof KGRecyclerView) {
            // A KGRecyclerView keeps its header area as the list's first item, so the plain
            // RecyclerView test applies.
            return isRecyclerViewTop((KGRecyclerView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            return isWebViewTop((WebView) scrollableView);
        } else {
            throw new IllegalStateException(
                    "scrollableView must be a instance of AdapterView|ScrollView|RecyclerView|PullToRefreshRecyclerView "
                            + scrollableView.getClass());
        }
    }

    /**
     * Returns false for every view, so a pull-to-refresh list never counts as being at its top.
     */
    public static boolean isPullToRefreshTop(PullToRefreshRecycleView pullToRefreshView) {
        return false;
    }
}
