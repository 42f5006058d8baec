/*
 * A RelativeLayout that acts as a nested-scrolling child and feeds vertical finger movement to its
 * nested-scrolling parent. A touch down starts a vertical nested scroll, each move sends the step
 * as a pre-scroll, and up or cancel stops it. The NestedScrollingChild methods all delegate to one
 * lazily created helper. Once a move has travelled past the touch slop from the down point, the
 * layout intercepts it from its children, so drags reach its own onTouchEvent while taps still
 * reach the children.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class NestedScrollingChildLayout extends RelativeLayout implements NestedScrollingChild {

    private NestedScrollingChildHelper childHelper;

    /**
     * Reused for every pre-scroll dispatch, so no array is allocated per move.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    private int interceptDownY = 0;
    /**
     * The default of 10 is replaced in the constructor by the platform's scaled slop.
     */
    private int touchSlop = 10;

    /**
     * Screen-relative Y, so the deltas are not shifted when this view itself moves while the
     * parent scrolls.
     */
    private int lastTouchY;

    private ViewConfiguration viewConfig;

    public NestedScrollingChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    /**
     * The helper is created on first use and enabled right away, so nested scrolling works without
     * an explicit setNestedScrollingEnabled call.
     */
    private NestedScrollingChildHelper getNestedScrollingChildHelper() {
        if (childHelper == null) {
            childHelper = new NestedScrollingChildHelper(this);
            childHelper.setNestedScrollingEnabled(true);
        }

        return childHelper;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getNestedScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getNestedScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getNestedScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getNestedScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getNestedScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getNestedScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getNestedScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getNestedScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getNestedScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getRawY();
                // dy is positive when the finger moves up: last 500 and now 480 give dy 20.
                int dy = lastTouchY - y;
                lastTouchY = y;
                // Only the pre-scroll phase is dispatched; this class never calls
                // dispatchNestedScroll or the fling dispatches.
                dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        // Claims every event so the rest of the gesture keeps coming here.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a child takes the down, onTouchEvent never sees it. Starting the nested scroll and
        // recording lastTouchY here makes the moves intercepted later measure from the right
        // point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            if (getChildCount() != 0){
                lastTouchY = (int) ev.getRawY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldTranslate = false;
        switch(ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                // A move within the slop, such as 5 px with a slop of 8, stays with the children.
                // Beyond it, returning true cancels the child and routes the gesture to
                // onTouchEvent.
                if(Math.abs(ev.getRawY() - interceptDownY) < touchSlop ){
                    // Do nothing
                }else{
                    shouldTranslate = true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                interceptDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return shouldTranslate;
    }


}
