/*
 * Sets grid item offsets so each item gets a right and a bottom gap, except items whose 1-based
 * adapter position is a multiple of the span count, which get only a bottom gap. The span count is
 * read from the parent again on every call.
 */
package com.zaltatro.android.app.tabting.layout;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * GridLayoutManager + GridSpacingDecoration，item右侧和底部留出spacing，每行最后一个只留底部
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels used for both the right and the bottom offsets; the no-argument constructor
     * takes it from DisplayUtils.dip2px(10f).
     */
    private int spacing;

    public GridSpacingDecoration() {
        spacing = DisplayUtils.dip2px(10f);
    }

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }
    /**
     * Falls back to 4 when the parent is null or its layout manager is not a GridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        if (parent != null) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).getSpanCount();
            }
        }
        return 4;
    }

    /**
     * FIXME 没有考虑第一个不是position = 0
     */
    private int itemIndex;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int spanCount = getSpanCount(parent);
        // The modulo below would throw ArithmeticException for a zero span count, so that case
        // keeps the offsets the base call left.
        if (spanCount <= 0) {
            return;
        }
        // Counts from 1, based on the adapter position. With 3 spans, indexes 1 and 2 get right and bottom
        // spacing, and index 3 gets bottom only. With 1 span, every item gets bottom only.
        itemIndex = parent.getChildAdapterPosition(view) + 1;
        if (itemIndex % spanCount == 1) {
            outRect.set(0, 0, spacing, spacing);
        } else if (itemIndex % spanCount == 0) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, spacing, spacing);
        }
    }
}
