/*
 * Sets RecyclerView item spacing from fixed left, right, top and bottom values, with special cases
 * for the first and last adapter positions. Values come from the constructor and chainable
 * setters. getItemOffsets tests the special cases in a fixed order, stops at the first match, and
 * otherwise applies the four base values.
 */
package com.zaltatro.android.mymusic.playlist.postguide.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 多布局的间距装饰类
 */

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int bottom;
    private int left;
    private int right;
    /**
     * -1 means unset. Any value of 0 or more enables the first-position branch.
     */
    private int firstTop = -1;
    /**
     * Only a negative value zeroes the first item's top, so the default 0 changes nothing.
     * hideLastBottom follows the same rule for the last item's bottom.
     */
    private int hideFirstTop;
    private int lastBottom = -1;
    private int hideLastBottom;

    /**
     * Arguments come in left, right, top, bottom order, unlike the Rect order.
     */
    public ItemSpacingDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public ItemSpacingDecoration setFirstTop(int firstTop) {
        this.firstTop = firstTop;
        return this;
    }

    public ItemSpacingDecoration setHideFirstTop(int hideFirstTop) {
        this.hideFirstTop = hideFirstTop;
        return this;
    }

    public ItemSpacingDecoration setHideLastBottom(int hideLastBottom) {
        this.hideLastBottom = hideLastBottom;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //总item
        int itemCount = 0;
        // With no adapter, itemCount stays 0, so the last-position checks compare against -1.
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }
        //第一个
        if (parent.getChildPosition(view) == 0 && firstTop > -1) {
            // This branch is tested before the hide-top one, so once firstTop is set, hideFirstTop
            // no longer affects position 0. For example, setFirstTop(20).setHideFirstTop(-1) gives
            // the first item left 20 and the normal top.
            outRect.left = firstTop;
            outRect.right = right;
            outRect.top = top;
            outRect.bottom = bottom;
            return;
        }
        //最后一个
        if (parent.getChildPosition(view) == itemCount - 1 && lastBottom > -1) {
            outRect.left = left;
            outRect.right = lastBottom;
            outRect.top = top;
            outRect.bottom = bottom;
            return;
        }
        //去头
        if (parent.getChildPosition(view) == 0 && hideFirstTop < 0) {
            outRect.left = left;
            outRect.right = right;
            outRect.top = 0;
            outRect.bottom = bottom;
            return;
        }
        //去尾
        if (parent.getChildPosition(view) == itemCount - 1 && hideLastBottom < 0) {
            outRect.left = left;
            outRect.right = right;
            outRect.top = top;
            outRect.bottom = 0;
            return;
        }
        //正常
        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
        outRect.bottom = bottom;
    }
}
