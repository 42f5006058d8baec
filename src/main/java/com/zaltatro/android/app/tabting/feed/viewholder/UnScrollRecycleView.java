package com.zaltatro.android.app.tabting.feed.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that sits inside a scrolling page and does not scroll itself: it measures tall enough for
 * all its rows and leaves the scrolling to the page around it.
 */
public class UnScrollRecycleView extends RecyclerView {

    public UnScrollRecycleView(Context context) {
        this(context, null);
    }

    public UnScrollRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int allRows = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, allRows);
    }
}
