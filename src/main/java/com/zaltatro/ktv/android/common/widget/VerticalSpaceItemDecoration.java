package com.zaltatro.ktv.android.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space around the items of a list: left, right, top and bottom, in pixels.
 * The rows of a vertical list stand apart by top, so the first row gets none above it. With a
 * header, the header gets no space and the row under it counts as the first.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    private boolean hasHeader;

    public VerticalSpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int first = hasHeader ? 1 : 0;
        if (position < first) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(left, position > first ? top : 0, right, bottom);
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
