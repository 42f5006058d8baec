// Stand-in for the flexbox library's layout manager under the app's package name: the served flexbox builds on
// AndroidX's RecyclerView, and the support library's one is served for no version. Rows only: items go left to
// right and wrap to the next line when the row is full; the list scrolls vertically.
package com.zaltatro.android.app.eq.widget.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private final int flexDirection;
    private final int flexWrap;
    /** How a line's spare room is shared: 0 keeps the items at the line's start, 1 at its end, 2 centred. */
    private int justifyContent;
    private int scrolled;
    private int contentHeight;

    /** flexDirection 0 is a row; flexWrap 1 wraps, 0 keeps every item on one line. */
    public FlexboxLayoutManager(Context context, int flexDirection, int flexWrap) {
        this.flexDirection = flexDirection;
        this.flexWrap = flexWrap;
    }

    /** Sets justifyContent. */
    public void k(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int lineStart = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        View[] views = new View[state.getItemCount()];
        for (int i = 0; i <= views.length; i++) {
            View view = null;
            int w = 0;
            if (i < views.length) {
                view = views[i] = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                w = getDecoratedMeasuredWidth(view);
            }
            if (i == views.length || (flexWrap != 0 && i > lineStart && lineWidth + w > width)) {
                int x = getPaddingLeft() + (justifyContent == 1 ? width - lineWidth : justifyContent == 2 ? (width - lineWidth) / 2 : 0);
                for (int j = lineStart; j < i; j++) {
                    layoutDecorated(views[j], x, top - scrolled, x + getDecoratedMeasuredWidth(views[j]),
                            top - scrolled + getDecoratedMeasuredHeight(views[j]));
                    x += getDecoratedMeasuredWidth(views[j]);
                }
                top += lineHeight;
                lineStart = i;
                lineWidth = 0;
                lineHeight = 0;
            }
            if (view != null) {
                lineWidth += w;
                lineHeight = Math.max(lineHeight, getDecoratedMeasuredHeight(view));
            }
        }
        contentHeight = top + getPaddingBottom();
        scrolled = Math.max(0, Math.min(scrolled, contentHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return flexDirection == 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int by = Math.max(-scrolled, Math.min(dy, Math.max(0, contentHeight - getHeight()) - scrolled));
        scrolled += by;
        offsetChildrenVertical(-by);
        return by;
    }
}
