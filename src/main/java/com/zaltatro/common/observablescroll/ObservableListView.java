package com.zaltatro.common.observablescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that tells its scroll listener how far it has scrolled from its top (the heights of the
 * rows above the first one on screen, as they were seen) and of the touches that scroll it.
 */
public class ObservableListView extends ListView {

    private ObservableScrollListener scrollListener;
    private OnScrollListener originalListener;
    /** The heights of the rows seen, by position. */
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int scrollY;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableListView(Context context) {
        super(context);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (originalListener != null) {
                    originalListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (originalListener != null) {
                    originalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onScrollChanged();
            }
        });
    }

    /** The page's own scroll listener still hears every scroll. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        originalListener = listener;
    }

    public void setScrollListener(ObservableScrollListener listener) {
        scrollListener = listener;
    }

    /** How far the list has scrolled from its top, in pixels. */
    public int getCurrentScrollY() {
        return scrollY;
    }

    private void onScrollChanged() {
        if (getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rowHeights.put(first + i, child.getHeight());
        }
        int above = 0;
        for (int position = 0; position < first; position++) {
            above += rowHeights.get(position, getChildAt(0).getHeight());
        }
        scrollY = above - getChildAt(0).getTop();
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollY, firstScroll, dragging);
        }
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = true;
            dragging = true;
            scrollListener.onDownMotionEvent(scrollY);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            scrollListener.onTouchEvent(scrollY, ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                firstScroll = false;
                dragging = false;
                scrollListener.onUpOrCancelMotionEvent(scrollY);
            }
        }
        return super.onTouchEvent(ev);
    }
}
