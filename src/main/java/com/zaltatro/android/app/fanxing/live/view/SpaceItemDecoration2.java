/*
 * Gives each RecyclerView child equal spacing on both sides and a fixed bottom gap, with extra
 * padding before the first item and after the last.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    int spacing;
    int bottomSpacing;
    boolean includeTopEdge;
    private int paddingEnd;
    private int paddingStart;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing;
        outRect.right = spacing;

        outRect.bottom = bottomSpacing;
        if (includeTopEdge && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = bottomSpacing;
        }

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacing + paddingStart;
        }
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing + paddingEnd;
        }
    }

    /**
     * Creates the decoration; spanCount is used as the bottom spacing.
     *
     * @param spacing       spacing between each item.
     * @param includeTopEdge 是否包含顶边
     */
    public SpaceItemDecoration2(int spanCount, int spacing, boolean includeTopEdge) {
        this.spacing = spacing;
        this.bottomSpacing = spanCount;
        this.includeTopEdge = includeTopEdge;
    }

    /**
     * The padding is 0 until set and is read on each layout pass.
     */
    public void setEndPadding(int end) {
        this.paddingEnd = end;
    }

    public void setStartPadding(int start) {
        this.paddingStart = start;
    }
}
