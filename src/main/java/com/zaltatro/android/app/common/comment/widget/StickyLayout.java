/*
 * LinearLayout that scrolls its own content by up to maxScroll pixels, hiding the content
 * container above the floating header before vertical gestures reach the inner scrollable view.
 * onMeasure measures the container at natural height, derives maxScroll and grows by that amount;
 * scrollTo clamps every offset to 0..maxScroll. dispatchTouchEvent tracks velocity and starts
 * flings, onInterceptTouchEvent decides when this layout takes a drag, and onTouchEvent scrolls
 * it. computeScroll runs the fling and hands leftover velocity to the inner view, which
 * setRecyclerViewObtainer must supply before gestures reach the top-of-list checks.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.BaseWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * Sticky layout wrapper: the header scrolls away before the inner scrollable view takes over.
 */
public class StickyLayout extends LinearLayout {
    /**
     * The part that stays on screen; its measured height is subtracted from maxScroll.
     */
    protected View headerFloatingView;
    /**
     * Only used to pick the page index passed to the ScrollableViewObtainer.
     */
    protected View viewPager;
    /**
     * Measured with unbounded height in onMeasure; its full height minus the header height is the
     * scroll range.
     */
    protected ViewGroup contentContainer;

    /**
     * Largest scroll offset, recomputed on each measure and used by scrollTo as the upper clamp.
     */
    protected int maxScroll;
    /**
     * Shared by the dispatch, intercept and touch handlers as the reference point for each move
     * delta.
     */
    private float lastTouchY;
    private boolean atMaxScroll;
    private ScrollListener scrollListener = null;
    private DraggingListener draggingListener = null;

    /**
     * When true, all three touch methods defer straight to LinearLayout, so no sticky scrolling or
     * flings happen.
     */
    protected boolean banVerticalEvent = false;

    public void setBanVerticalEvent(boolean banVerticalEvent) {
        this.banVerticalEvent = banVerticalEvent;
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = findViewById(R.id.drf);
        contentContainer = (ViewGroup) findViewById(R.id.drd);
        headerFloatingView = findViewById(R.id.dre);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED height lets the container report its full natural height regardless of the
        // space available.
        contentContainer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (DebugLog.isDebug) DebugLog.log("log.test.sticky.measure", contentContainer.getMeasuredHeight() + " --- " + getHeaderFloatingViewHeight());
        calculateMaxScroll();
        // Example: the parent gives 1200, the container measures 600 and the header 100, so
        // maxScroll is 500 and this layout measures 1700 high, keeping the visible area filled
        // after scrolling by 500.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxScroll,
                MeasureSpec.EXACTLY));
    }

    /**
     * 计算vg的最大可以scroll的距离
     */
    protected void calculateMaxScroll() {
        maxScroll = contentContainer.getMeasuredHeight() - getHeaderFloatingViewHeight();
    }

    /**
     * 子类可以根据需要，重写这个方法，计算header区域的高度(scroll booby区域的高度)
     */
    public int getHeaderFloatingViewHeight() {
        return headerFloatingView == null ? 0 : headerFloatingView.getMeasuredHeight();
    }

    /**
     * 返回header区域可以scroll的最大距离
     */
    public int getHeaderHeight() {
        return maxScroll;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (banVerticalEvent)
            return super.dispatchTouchEvent(event);
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                interceptPending = false;

                // A running fling is stopped when the header is not yet collapsed and either the
                // inner view is at its top or the fling is collapsing the header (flingState 1);
                // the DOWN becomes CANCEL so children do not treat the tap as a press.
                if (!scroller.isFinished() && !isHeaderCollapsed() && isScrollableAtTop()
                        || !scroller.isFinished() && !isHeaderCollapsed() && flingState == 1) {
                    scroller.forceFinished(true);
                    setEventCanceled(event);
                }
                // eventCancelled still holds what the last MOVE set; setEventCanceled does not
                // change it.
                if (!eventCancelled) {
                    lastTouchY = event.getY();
                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float delta = lastTouchY - event.getY();

                // Finger moving down past touch slop after the intercept step declined an earlier
                // move, with the inner view at its top: this MOVE becomes CANCEL so the child
                // drops the gesture and a later move can be intercepted to reopen the header.
                if (delta < 0 && Math.abs(delta) > touchSlop && interceptPending && isScrollableAtTop()) {
                    lastTouchY = event.getY();
                    interceptPending = false;
                    eventCancelled = true;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else {
                    eventCancelled = false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Velocity in pixels per second, capped at the system maximum; positive means the
                // finger moved down.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();

                // Example: -3000 (finger moved up) gives flingState 1 and fling2(3000), scrolling
                // toward the collapsed header; 0 counts as downward.
                flingState = velocity >= 0 ? 2 : 1;

                if (Math.abs(velocity) > minFlingVelocity) {
                    fling2(-velocity);
                }
                // The tracker is recycled on every UP; trackVelocity obtains a new one on the next
                // event.
                recycleVelocityTracker();

                break;
            }

            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 处理手势事件，发送cancel事件
     */
    protected void setEventCanceled(MotionEvent event) {
        event.setAction(MotionEvent.ACTION_CANCEL);
    }

    private boolean eventCancelled;

    /**
     * Intercept ToucEvent when scrollable View already scrolled to the top.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (banVerticalEvent)
            return super.onInterceptTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float delta = lastTouchY - event.getY();
                // Takes the gesture when the header is expanded and the finger either moves up
                // past slop while the inner view is not at top or moves past slop in any direction
                // while it is at top, or when the header is collapsed, the finger moves down and
                // the inner view is at top, with no slop check.
                if ((!isHeaderCollapsed() && Math.abs(delta) > touchSlop && !isScrollableAtTop() && delta > 0)
                        || (!isHeaderCollapsed() && Math.abs(delta) > touchSlop && isScrollableAtTop())
                        || (isHeaderCollapsed() && delta < 0 && isScrollableAtTop())) {
                    lastTouchY = event.getY();
                    // At offset 0 there is nothing above to reveal, so a downward move is left to
                    // the child.
                    if (delta < 0 && getScrollY() <= 0) {
                        break;
                    }

                    return true;
                } else if (Math.abs(delta) > touchSlop){
                    interceptPending = true;
                    isDragging = false;
                    notifyDraggingChanged(isDragging);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isHeaderCollapsed() && isDragging) {
                    isDragging = false;
                    notifyDraggingChanged(isDragging);
                    // Returning true while collapsed and dragging makes the framework send the
                    // child a CANCEL instead of this UP.
                    return true;
                }
                break;
            }

            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    private boolean isDragging;

    public boolean onTouchEvent(MotionEvent event) {
        if (banVerticalEvent)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = event.getY();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float delta = lastTouchY - event.getY();
                interceptPending = false;
                // Dragging begins only once a move exceeds touch slop, and listeners hear each
                // change of state.
                if (Math.abs(delta) > touchSlop && !isDragging) {
                    isDragging = true;
                    notifyDraggingChanged(isDragging);
                }
                if (isDragging) {
                    // A positive delta scrolls the content up; for example a delta of 3.6 becomes
                    // 4, and scrollTo clamps the result.
                    scrollBy(0, (int) (delta + 0.5));
                    if (isHeaderCollapsed()) {
                        // Once collapsed, the same event is re-sent through dispatchTouchEvent as
                        // a DOWN so the inner view starts its own gesture under the finger, then
                        // it is marked CANCEL before LinearLayout handles it.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    lastTouchY = event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                notifyDraggingChanged(isDragging);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                recycleVelocityTracker();
                isDragging = false;
                notifyDraggingChanged(isDragging);
            }
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public void fling2(int velocityY) {
        // The Y range is unbounded here; computeScroll applies positions through scrollTo, which
        // clamps them.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        scroller.computeScrollOffset();
        // Starting position for the per-frame deltas used in computeScroll.
        lastFlingY = scroller.getCurrY();
        invalidate();
    }

    private int lastFlingY;

    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();

            // Collapsing fling: follows the scroller until the header is collapsed, then passes
            // the remaining velocity to the inner RecyclerView, or ListView on API 21+, and stops
            // its own animation.
            if (flingState == 1) {
                if (isHeaderCollapsed()) {
                    // Lets dispatchTouchEvent cancel the child on a later downward move while the
                    // inner view is at top.
                    interceptPending = true;
                    int velocity = 0;
                    int durationLeft = scroller.getDuration() - scroller.timePassed();
                    int flingDistance = scroller.getFinalY() - currY;
                    velocity = computeFlingVelocity(flingDistance, durationLeft);
                    View scrollableView = getScrollableView();
                    if (scrollableView instanceof RecyclerView) {
                        ((RecyclerView) scrollableView).fling(0, velocity);
                    } else if (scrollableView instanceof ListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((ListView) scrollableView).fling(velocity);
                    }
                    scroller.forceFinished(true);
                } else {
                    scrollTo(0, currY);
                    invalidate();
                }
            } else {
                // Expanding fling: moves only while the inner view is at top, by the scroller's
                // change since the last frame, and stops once offset 0 is reached.
                if (isScrollableAtTop()) {
                    int deltaY = currY - lastFlingY;
                    scrollTo(0, getScrollY() + deltaY);
                    if (getScrollY() == 0 && !scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                }
                invalidate();
            }

            lastFlingY = currY;

        }

        // Runs on every computeScroll call, including draws with no fling in progress, so
        // listeners receive the current offset often.
        notifyScrollChanged();
    }

    private void notifyScrollChanged() {
        if (scrollListener != null) {
            scrollListener.onScrolled(getScrollY());
        }
    }

    private void notifyDraggingChanged(boolean isDragging) {
        if (draggingListener != null) {
            draggingListener.onDraggingChanged(isDragging);
        }
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnDraggingListener(DraggingListener draggingListener) {
        this.draggingListener = draggingListener;
    }

    public void scrollTo(int x, int y) {
        // Example: with maxScroll 500, y 620 becomes 500 and y -30 becomes 0; View.scrollBy also
        // comes through here.
        if (y < 0) {
            y = 0;
        }

        if (y > maxScroll) {
            y = maxScroll;
        }

        atMaxScroll = y == maxScroll;

        super.scrollTo(x, y);
    }

    public boolean isHeaderCollapsed() {
        // True once the offset reaches maxScroll, which scrollTo never exceeds.
        return getScrollY() >= maxScroll;
    }

    /**
     * Null views, and types other than RecyclerView, ListView and the two web views, count as not
     * at top.
     */
    private boolean isScrollableAtTop() {
        View scrollableView = getScrollableView();

        if (scrollableView == null)
            return false;

        boolean scrollableAtTop;

        if (scrollableView instanceof RecyclerView) {
            scrollableAtTop = isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof ListView) {
            scrollableAtTop = isListViewAtTop((ListView) scrollableView);
        } else if (scrollableView instanceof BaseWebView) {
            scrollableAtTop = ((BaseWebView) scrollableView).getWebScrollY() == 0;
        } else if (scrollableView instanceof WebView) {
            scrollableAtTop = ((WebView) scrollableView).getWebScrollY() == 0;
        } else {
            scrollableAtTop = false;
        }

        return scrollableAtTop;
    }

    /**
     * Check if listView scroll to top.
     */
    private boolean isListViewAtTop(ListView listView) {
        // Missing, hidden or empty lists count as at top.
        if (listView == null) {
            return true;
        }

        if (listView.getVisibility() != View.VISIBLE) {
            return true;
        }

        int topPos = listView.getFirstVisiblePosition();
        int childCount = listView.getChildCount();
        if (childCount < 1) {
            return true;
        }
        boolean isTop = false;
        if (topPos == 0) {
            View firstChild = listView.getChildAt(0);
            if (firstChild != null) {
                isTop = firstChild.getTop() == 0;
            }
        } else if (topPos == listView.getHeaderViewsCount()) {
            View firstChild = listView.getChildAt(topPos);
            if (firstChild != null) {
                isTop = firstChild.getTop() == 0;
            }
        } else {
            isTop = false;
        }
        return isTop;
    }

    /**
     * Check if recyclerView scroll to top.
     */
    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return true;
        }

        if (recyclerView.getVisibility() != View.VISIBLE) {
            return true;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Only LinearLayoutManager and its subclasses are checked; any other layout manager counts
        // as not at top.
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            View firstChild = recyclerView.getChildAt(0);
            if (firstChild == null) {
                return true;
            }
            // At top when item 0 is the first completely visible item and the first child does not
            // start above the list's top edge.
            return firstVisibleItemPosition == 0 &&
                    (firstChild.getTop() >= 0);
        }

        return false;
    }

    private ScrollableViewObtainer scrollableViewObtainer = null;

    /**
     * 设置获取当前的可滑动的View对象的接口
     */
    public void setRecyclerViewObtainer(ScrollableViewObtainer scrollableViewObtainer) {
        this.scrollableViewObtainer = scrollableViewObtainer;
    }

    private View getScrollableView() {
        if (scrollableViewObtainer == null) {
            // Thrown from any touch or fling path that checks the inner view before an obtainer is
            // set.
            throw new IllegalStateException("Please Settle up Scrollable View Obtainer.");
        }

        // The index is the ViewPager's current page, or -1 when viewPager is not a ViewPager.
        return scrollableViewObtainer.obtainScrollableView(
                viewPager instanceof ViewPager ? ((ViewPager) viewPager).getCurrentItem() : -1);
    }

    private int computeFlingVelocity(int distance, int duration) {
        if (scroller == null)
            return 0;

        // On API 14+ the scroller's current velocity is used; older versions divide the remaining
        // distance by the remaining time, so 600 px over 300 ms gives 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (int) scroller.getCurrVelocity();
        } else {
            return distance / duration;
        }
    }

    private Scroller scroller;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Set when intercept declines a move beyond slop or a fling is handed to the inner view;
     * cleared on DOWN, on this layout's own moves and once dispatch cancels the child.
     */
    private boolean interceptPending;


    /**
     * 0 before any UP, 1 after an upward release (collapsing fling), 2 after a downward or
     * zero-velocity release.
     */
    private int flingState;

    /**
     * Track velocity monitor.
     */
    private VelocityTracker velocityTracker;

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }


    /**
     * Receives the current scrollY, in 0..maxScroll.
     */
    public interface ScrollListener {
        public void onScrolled(int y);
    }

    /**
     * Receives the current page index or -1; a null result counts as not at top.
     */
    public interface ScrollableViewObtainer {
        public View obtainScrollableView(int index);
    }

    public interface DraggingListener {
        public void onDraggingChanged(boolean isDragging);
    }
}
