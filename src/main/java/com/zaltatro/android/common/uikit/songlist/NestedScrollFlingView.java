package com.zaltatro.android.common.uikit.songlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * A vertical layout taller than its window (a header above a song list) that scrolls its content
 * up by at most {@link #getMaxScrollHeight()}: by a drag, by a fling on release, and in nested
 * fling mode also by the scrolls and flings of a nested scrolling child (the list), which it takes
 * first while its header can still move.
 */
public class NestedScrollFlingView extends LinearLayout {

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;
    private boolean useNestedFlingMode;

    public NestedScrollFlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** In nested fling mode the view also takes the scrolls and flings of its nested scrolling children. */
    public void setUseNestedFlingMode(boolean useNestedFlingMode) {
        this.useNestedFlingMode = useNestedFlingMode;
    }

    /** How far the content may scroll: its children's height past the view's own, 0 when it fits. */
    public int getMaxScrollHeight() {
        int contentHeight = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                contentHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        return Math.max(0, contentHeight - getHeight());
    }

    /** Keeps the content between its top and getMaxScrollHeight(). */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxScrollHeight())));
    }

    private void fling(int velocityY) {
        scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, getMaxScrollHeight());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop && getMaxScrollHeight() > 0) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                scrollTo(getScrollX(), getScrollY() + dy);
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) -velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(velocityY);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return useNestedFlingMode && (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    /** Scrolling up moves the header away first; scrolling down brings it back once the child is at its top. */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        boolean headerLeft = dy > 0 && scrollY < getMaxScrollHeight();
        boolean headerBack = dy < 0 && scrollY > 0 && !target.canScrollVertically(-1);
        if (headerLeft || headerBack) {
            int before = getScrollY();
            scrollTo(getScrollX(), scrollY + dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (velocityY > 0 && getScrollY() < getMaxScrollHeight()) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }
}
