package com.zaltatro.android.app.tabting;

import android.support.v7.widget.StaggeredGridLayoutManager;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * A staggered grid inside a KtvScrollableLayout (the listen tab's collapsing header): the grid
 * scrolls itself only once the header above it is collapsed, so a drag first moves the header.
 * Without a scrollable layout it behaves as a plain staggered grid.
 */
public class ScrollableStaggerGridLayoutManager extends StaggeredGridLayoutManager {

    private KtvScrollableLayout scrollableLayout;

    public ScrollableStaggerGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setScrollableLayout(KtvScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    public KtvScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }

    @Override
    public boolean canScrollVertically() {
        if (!super.canScrollVertically()) {
            return false;
        }
        return scrollableLayout == null || scrollableLayout.canSubScrollEnable();
    }
}
