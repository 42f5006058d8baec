/*
 * Lays children out left to right in wrapped rows, capped at maxLines rows, and can show an extra
 * expandView where rows overflow. onMeasure measures children in order until the cap is hit,
 * counts how many fit in measuredChildCount, and fills layoutViews with the views to place.
 * Outside edit mode, expandView takes the slot of the last fitting child when some are cut off.
 * onLayout places only the views in that list, wrapping them again against the width, and gives
 * every other visible child empty bounds. setExpand switches the cap between defaultMaxLines and 5
 * rows and requests a new pass.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandFlowLayout extends ViewGroup {

    /**
     * Pixel gaps after each child in a row and between rows, set to 6dp and 8dp by initLayout.
     */
    protected int horizontalSpacing;
    protected int verticalSpacing;

    /**
     * Optional toggle view that setExpandView inserts at child index 0; the index loops in
     * onMeasure rely on that position to skip it and to swap it in for the last fitting child.
     */
    protected View expandView;
    protected boolean expand;
    protected boolean editMode;
    /**
     * Row cap used when collapsed; expanded mode also checks it to decide whether the expand view
     * is needed at all.
     */
    protected int defaultMaxLines = 2;
    /**
     * Current row cap; the MAX_VALUE start is replaced by defaultMaxLines through initLayout in
     * the constructor.
     */
    protected int maxLines = Integer.MAX_VALUE;
    protected int lineCount = 0;
    /**
     * Ordered views that onLayout positions, rebuilt from scratch on every onMeasure, so onLayout
     * depends on a measure pass having run first.
     */
    protected List<View> layoutViews = new ArrayList<>();

    /**
     * Number of visible children, not counting the expand view, that fit within maxLines in the
     * last measure.
     */
    protected int measuredChildCount;

    public ExpandFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, attrs);
    }

    public ExpandFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initLayout(Context context, AttributeSet attrs) {
        horizontalSpacing = DisplayUtils.dipToPx(getContext(), 6f);
        verticalSpacing = DisplayUtils.dipToPx(getContext(), 8f);
        setMaxLines(defaultMaxLines);
    }

    /**
     * Hidden before it is added, so it only shows once onMeasure finds the rows overflowing.
     */
    public void setExpandView(View expandView) {
        this.expandView = expandView;
        this.expandView.setVisibility(GONE);
        addView(this.expandView, 0);
    }

    /**
     * 设置是否展开
     */
    public void setExpand(boolean expand) {
        // Expanded allows up to 5 rows and collapsed falls back to defaultMaxLines; setMaxLines
        // requests the new layout.
        this.expand = expand;
        if (this.expand) {
            setMaxLines(5);
        } else {
            setMaxLines(defaultMaxLines);
        }
    }

    public void setEditMode(boolean enable) {
        editMode = enable;
        // Turning edit mode on forces the expanded row cap; turning it off only lays out again and
        // leaves expand and maxLines as they were.
        if (editMode) {
            setExpand(true);
        } else {
            requestLayout();
        }
    }

    public boolean isExpand() {
        return expand;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Hidden at the start of each pass so the row loop measures it in the GONE branch without
        // counting it; its visibility is decided again below.
        if (expandView != null) {
            expandView.setVisibility(GONE);
        }
        final int count = getChildCount();
        measuredChildCount = 0;
        int row = 0;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = widthSize - getPaddingRight();
        int lineHeight = 0;
        // Stops once the row cap is reached; measuredChildCount ends at the number of visible
        // children placed before the first one that would need a row past the cap.
        for (int i = 0; i < count && row < maxLines; i++) {
            View child = getChildAt(i);

            // GONE children, the expand view included, are still measured so that
            // expandView.getMeasuredWidth() is valid for the fit check further down, but they take
            // no space and are not counted.
            if (child.getVisibility() == GONE) {
                LayoutParams lp = child.getLayoutParams();
                child.measure(
                        getChildMeasureSpec(
                                widthMeasureSpec,
                                getPaddingLeft() + getPaddingRight(),
                                lp.width),
                        getChildMeasureSpec(
                                heightMeasureSpec,
                                getPaddingTop() + getPaddingBottom(),
                                lp.height
                        )
                );
            } else {
                LayoutParams lp = child.getLayoutParams();
                child.measure(
                        getChildMeasureSpec(
                                widthMeasureSpec,
                                getPaddingLeft() + getPaddingRight(),
                                lp.width),
                        getChildMeasureSpec(
                                heightMeasureSpec,
                                getPaddingTop() + getPaddingBottom(),
                                lp.height
                        )
                );
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // Wrap when the child would cross the right edge. Example: 300px wide, no padding,
                // 6px spacing, three 100px children: left goes 0, 106, 212, and 212 + 100 > 300,
                // so the third child starts row 1.
                if (left + width > right) {
                    // A wrap that would reach row index maxLines ends measuring. With maxLines 2,
                    // a wrap from row 1 breaks and leaves that child uncounted.
                    if (row + 1 >= maxLines)
                        break;
                    row++;
                    left = getPaddingLeft();
                    top += lineHeight + verticalSpacing;
                    lineHeight = 0;
                }

                lineHeight = Math.max(lineHeight, height);
                left += width + horizontalSpacing;
                measuredChildCount++;
            }
        }
        //add children
        layoutViews.clear();

        // The index loops below assume the expand view sits at index 0, so indices 0 to
        // measuredChildCount cover it plus the counted children. Example: children [expand, A, B,
        // C, D] with A, B and C fitting gives measuredChildCount 3.
        if (expandView != null) {
            if (editMode) {
                expandView.setVisibility(GONE);
                // Edit mode places every fitting child with no toggle; the GONE expand view at
                // index 0 is in the list, but onLayout skips it.
                for (int i = 0; i <= measuredChildCount; i++) {
                    layoutViews.add(getChildAt(i));
                }
            } else if (!expand) {
                // True when not every non-expand child fit. In the example the list becomes A, B,
                // expand: C's slot goes to the expand view, and C and D get empty bounds in
                // onLayout.
                if (measuredChildCount != getChildCount() - 1) {
                    expandView.setVisibility(VISIBLE);
                    for (int i = 0; i <= measuredChildCount; i++) {
                        if (i == measuredChildCount) {
                            layoutViews.add(expandView);
                        } else if (getChildAt(i) != expandView) {
                            layoutViews.add(getChildAt(i));
                        }
                    }
                } else {
                    expandView.setVisibility(GONE);
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) != expandView)
                            layoutViews.add(getChildAt(i));
                    }
                }
            } else {
                // Expanded mode applies the same replacement when children were cut off at the
                // 5-row cap.
                expandView.setVisibility(VISIBLE);
                if (measuredChildCount != getChildCount() - 1) {
                    for (int i = 0; i <= measuredChildCount; i++) {
                        if (i == measuredChildCount) {
                            layoutViews.add(expandView);
                        } else if (getChildAt(i) != expandView) {
                            layoutViews.add(getChildAt(i));
                        }
                    }
                } else if (row + 1 <= defaultMaxLines) {
                    expandView.setVisibility(GONE);
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) != expandView)
                            layoutViews.add(getChildAt(i));
                    }
                } else if (left + expandView.getMeasuredWidth() > right) {
                    for (int i = 0; i <= measuredChildCount; i++) {
                        if (i == measuredChildCount) {
                            layoutViews.add(expandView);
                        } else if (getChildAt(i) != expandView) {
                            layoutViews.add(getChildAt(i));
                        }
                    }
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) != expandView)
                            layoutViews.add(getChildAt(i));
                    }
                    layoutViews.add(expandView);
                }
            }
        } else {
            // getChildAt returns null past the last index. The loop stops before the first child
            // that did not fit.
            for (int i = 0; i < measuredChildCount; i++) {
                if (getChildAt(i) != null)
                    layoutViews.add(getChildAt(i));
            }
        }

        // Height comes from the rows counted in the loop, not from the final list. AT_MOST caps it
        // at the parent size, UNSPECIFIED takes the content height and falls through to the break,
        // and EXACTLY keeps the given size.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightSize = Math.min(top + lineHeight + getPaddingBottom(), heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSize = top + lineHeight + getPaddingBottom();
            default:
                break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the row wrapping over layoutViews alone, with no row cap, so positions follow
        // the order onMeasure chose.
        int right = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < layoutViews.size(); i++) {
            View child = layoutViews.get(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                if (left + width > right) {
                    left = getPaddingLeft();
                    top += lineHeight + verticalSpacing;
                    lineHeight = 0;
                }
                child.layout(left, top, left + width, top + height);
                left += width + horizontalSpacing;
                lineHeight = Math.max(lineHeight, height);
            }
        }
        // Visible children left out of layoutViews get zero-size bounds so they do not show at an
        // old position.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE && !layoutViews.contains(child)) {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setChildHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        invalidate();
    }

    public void setChildVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        invalidate();
    }

    public int getMeasuredChildCount() {
        return measuredChildCount;
    }
}
