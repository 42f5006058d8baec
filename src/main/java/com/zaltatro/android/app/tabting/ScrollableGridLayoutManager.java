package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * A grid whose list scrolls only while the outer scrollable layout it sits in lets its inner
 * list scroll (the grid form of ScrollableLinearLayoutManager).
 */
public class ScrollableGridLayoutManager extends GridLayoutManager {

    private KtvScrollableLayout ktvScrollableLayout;

    public ScrollableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setKtvScrollableLayout(KtvScrollableLayout ktvScrollableLayout) {
        this.ktvScrollableLayout = ktvScrollableLayout;
    }

    @Override
    public boolean canScrollVertically() {
        if (ktvScrollableLayout != null && !ktvScrollableLayout.canSubScrollEnable()) {
            return false;
        }
        return super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        if (ktvScrollableLayout != null && !ktvScrollableLayout.canSubScrollEnable()) {
            return false;
        }
        return super.canScrollHorizontally();
    }
}
