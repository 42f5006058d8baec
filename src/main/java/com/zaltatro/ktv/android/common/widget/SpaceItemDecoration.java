package com.zaltatro.ktv.android.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space around the items of a list: left, right, top and bottom, in pixels.
 * Every item gets all four; the first and last items of a row list may be given their own (a value
 * of -1 leaves the default), also when the list starts with a header or ends with a footer.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    private int firstItemLeft = -1;
    private int firstItemRight = -1;
    private int firstItemLeftHasHeader = -1;
    private int lastItemRightHasFooter = -1;
    private Rect lastItemOffsets;

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == 0) {
            if (firstItemLeft >= 0) {
                outRect.left = firstItemLeft;
            }
            if (firstItemRight >= 0) {
                outRect.right = firstItemRight;
            }
        } else if (position == 1 && firstItemLeftHasHeader >= 0) {
            outRect.left = firstItemLeftHasHeader;
        }
        if (position == count - 2 && lastItemRightHasFooter >= 0) {
            outRect.right = lastItemRightHasFooter;
        }
        if (position == count - 1 && position > 0 && lastItemOffsets != null) {
            outRect.set(lastItemOffsets);
        }
    }

    public void setFirstItemLeft(int firstItemLeft) {
        this.firstItemLeft = firstItemLeft;
    }

    public void setFirstItemRight(int firstItemRight) {
        this.firstItemRight = firstItemRight;
    }

    /** The left of the first item after a header (the list's second position). */
    public void setFirstItemLeftHasHeader(int firstItemLeftHasHeader) {
        this.firstItemLeftHasHeader = firstItemLeftHasHeader;
    }

    /** The right of the last item before a footer (the list's last but one position). */
    public void setLastItemRightHasFooter(int lastItemRightHasFooter) {
        this.lastItemRightHasFooter = lastItemRightHasFooter;
    }

    /** All four offsets of the list's last item. */
    public void setLastItemOffsets(Rect lastItemOffsets) {
        this.lastItemOffsets = lastItemOffsets == null ? null : new Rect(lastItemOffsets);
    }
}
