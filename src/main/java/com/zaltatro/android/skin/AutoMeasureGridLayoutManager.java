package com.zaltatro.android.skin;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures its rows, so that a list with a wrapping height (one inside a scrolling
 * page) takes the height of its items.
 */
public class AutoMeasureGridLayoutManager extends GridLayoutManager {

    public AutoMeasureGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoMeasureGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
