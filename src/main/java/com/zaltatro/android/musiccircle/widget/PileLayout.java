/*
 * Lays its children out in one horizontal row where each neighbour overlaps the previous one by a
 * fixed amount, like a pile of avatars. onMeasure sums the visible children's widths with margins,
 * subtracts the overlap between each consecutive pair and stores the result in totalWidth;
 * onLayout then reads totalWidth and places children from the last one back to the first, right to
 * left. Drawing order is reversed so the first child is drawn last and sits on top.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DisplayUtil;

public class PileLayout extends ViewGroup {
    public PileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PileLayout);
        // The overlap comes from the attribute at index 1 of the PileLayout styleable, with 10dp
        // as the default.
        overlap = ta.getDimension(1, DisplayUtil.dpToPx(KGApplication.getContext(), 10));
        ta.recycle();
        // Needed so getChildDrawingOrder is consulted; without it children draw in index order.
        setChildrenDrawingOrderEnabled(true);
    }

    private float overlap;
    /**
     * Row width without padding, written by onMeasure and read by onLayout, so layout depends on a
     * measure pass having run first.
     */
    private float totalWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int numChildren = getChildCount();
        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;
        boolean hasVisibleChild = false;
        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A trailing GONE child still has to close the row, otherwise the row's width and
                // height would never be recorded when the last child is GONE.
                if (i == numChildren - 1) {
                    height += lineHeight;
                    width = Math.max(width, lineWidth);
                    totalWidth = width;
                }
                continue;
            }
            // Every child is measured with margins, which relies on the MarginLayoutParams created
            // by the generateLayoutParams overrides below.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            lineWidth += childWidth;
            if (hasVisibleChild) {
                // The compound assignment truncates the float overlap into the int width. Example:
                // three 30px children with a 10px overlap give 30, then 50, then 70.
                lineWidth -= overlap;
            }
            hasVisibleChild = true;
            lineHeight = Math.max(lineHeight, childHeight);
            if (i == numChildren - 1) {
                width = Math.max(lineWidth, width);
                totalWidth = width;
                height += lineHeight;
            }
        }

        // EXACTLY uses the given size; any other mode uses the content size plus padding.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Starts at the right edge of the row. With padding 0 and the 70px example, child 2 spans
        // 40 to 70, child 1 spans 20 to 50 and child 0 spans 0 to 30.
        int lineWidth = (int) (getPaddingLeft() + totalWidth);
        int lineHeight = getPaddingTop();
        int height = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = params.leftMargin + child.getMeasuredWidth() + params.rightMargin;
            int childHeight = params.topMargin + child.getMeasuredHeight() + params.bottomMargin;
            child.layout(lineWidth - child.getMeasuredWidth() + params.leftMargin,
                    lineHeight + params.topMargin,
                    lineWidth + params.leftMargin,
                    lineHeight + child.getMeasuredHeight() + params.topMargin);
            lineWidth -= childWidth;
            // After each child the cursor moves left by its full width and then back by the
            // overlap, except after child 0, the last one placed.
            if (i != 0) {
                lineWidth = (int) (lineWidth + overlap);
            }
            height = Math.max(height, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Reverses the draw order, so a lower-index child is drawn over the one to its right.
        return childCount - i - 1;
    }
}
