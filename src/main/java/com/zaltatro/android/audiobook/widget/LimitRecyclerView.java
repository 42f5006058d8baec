package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A grid inside a row of a list: it is as tall as all its items and leaves scrolling to the list around it.
 */
public class LimitRecyclerView extends RecyclerView {

    public LimitRecyclerView(Context context) {
        this(context, null);
    }

    public LimitRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Measured without a height limit, so every row is laid out.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taps reach the items; drags go to the list around.
        return false;
    }
}
