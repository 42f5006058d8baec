package com.zaltatro.ktv.android.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space around the items of a list: left, right, top and bottom, in pixels.
 * The rows of a vertical list stand apart by top, so the first row gets none above it. With a
 * header, the header gets no space and the row under it counts as the first.
 * <p>
 * Once any of the header, footer, first-item or last-item setters is called, the rules change:
 * every row gets left, top, right and bottom, then the header (position 0 when there is one),
 * the first content row, the last content row and the footer (last position when there is one)
 * get their own top and bottom. The setters return this decoration so they can be chained.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    protected final int left;
    protected final int right;
    protected final int top;
    protected final int bottom;
    protected boolean hasHeader;
    protected boolean hasFooter;
    protected int headerTop;
    protected int headerBottom;
    protected int footerTop;
    protected int footerBottom;
    protected int firstItemTop;
    protected int firstItemBottom;
    protected int lastItemTop;
    protected int lastItemBottom;
    /** True once one of the edge setters was called; switches to the per-edge rules. */
    private boolean edgeRules;

    public VerticalSpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.firstItemTop = top;
        this.firstItemBottom = bottom;
        this.lastItemTop = top;
        this.lastItemBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int first = hasHeader ? 1 : 0;
        if (!edgeRules) {
            if (position < first) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            outRect.set(left, position > first ? top : 0, right, bottom);
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.set(left, top, right, bottom);
        if (hasHeader && position == 0) {
            outRect.top = headerTop;
            outRect.bottom = headerBottom;
        }
        if (position == first) {
            outRect.top = firstItemTop;
            outRect.bottom = firstItemBottom;
        } else if (position == count - (hasFooter ? 2 : 1)) {
            outRect.top = lastItemTop;
            outRect.bottom = lastItemBottom;
        }
        if (hasFooter && position == count - 1) {
            outRect.top = footerTop;
            outRect.bottom = footerBottom;
        }
    }

    public VerticalSpaceItemDecoration setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        return this;
    }

    public VerticalSpaceItemDecoration setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setHeaderTop(int headerTop) {
        this.headerTop = headerTop;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setHeaderBottom(int headerBottom) {
        this.headerBottom = headerBottom;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setFooterTop(int footerTop) {
        this.footerTop = footerTop;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setFooterBottom(int footerBottom) {
        this.footerBottom = footerBottom;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setFirstItemTop(int firstItemTop) {
        this.firstItemTop = firstItemTop;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setFirstItemBottom(int firstItemBottom) {
        this.firstItemBottom = firstItemBottom;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setLastItemTop(int lastItemTop) {
        this.lastItemTop = lastItemTop;
        edgeRules = true;
        return this;
    }

    public VerticalSpaceItemDecoration setLastItemBottom(int lastItemBottom) {
        this.lastItemBottom = lastItemBottom;
        edgeRules = true;
        return this;
    }
}
