package com.zaltatro.android.common.widget;

import android.view.View;
import android.widget.AbsListView;

/**
 * Moves a page's header (relateLayout) with its list: while the list's first row is on screen,
 * the header scrolls up as far as the list has; once it is gone, the header stays at its limit.
 */
public class KGScrollHeadListener implements AbsListView.OnScrollListener {

    protected final KGScrollRelateLayout relateLayout;

    public KGScrollHeadListener(KGScrollRelateLayout relateLayout) {
        this.relateLayout = relateLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (relateLayout == null) {
            return;
        }
        View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        if (first == null) {
            return;
        }
        relateLayout.scrollWithList(firstVisibleItem == 0 ? -first.getTop() : relateLayout.getLimmitHeight());
    }
}
