package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose header scrolls away before the list under it scrolls: a drag upward
 * first moves the layout up to maxY (the header's height, the "sticked" state), and only then
 * reaches the list; a drag downward moves it back once the list stands at its top (see
 * {@link ScrollableHelper}). A fling that starts on the layout carries on with the scroller.
 */
public class KtvScrollableLayout extends LinearLayout {

    /**
     * Hears each move of the layout: where it stands, its range and the step; and the end of each
     * touch on it (lift or cancel), with where it stands, its range and how far the finger moved.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY, int deltaY);

        void onAction(MotionEvent event, int currentY, int maxY, int moveY);
    }

    /** Lets a page stretch the layout below its top (to pull something down) and hears when a drag ends. */
    public interface OnCustomListener {
        boolean canExceedMinY(int currentY, int minY, int maxY, float[] distanceY);

        void onRealStop(int currentY, int maxY);
    }

    /** Lets a page keep the layout from taking over a drag. */
    public interface OnInterceptCallback {
        boolean canIntercept();
    }

    /** Where the layout stands now, from 0 (header fully shown) to maxY (header scrolled away). */
    public int mCurY;
    private int maxY;
    private final int minY = 0;
    private ScrollableHelper helper = new ScrollableHelper();
    private OnScrollListener onScrollListener;
    private OnCustomListener onCustomListener;
    private OnInterceptCallback onInterceptCallback;
    private boolean dispatchEventEnable = true;
    private boolean handleCancelCus;
    private boolean disallowScroll;
    private boolean disableScroll;
    private boolean childDisallowIntercept;
    private boolean dragging;
    private boolean scrolling;
    private float lastY;
    private float downX;
    private float downY;
    private final int touchSlop;
    private final int maxVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    public KtvScrollableLayout(Context context) {
        this(context, null);
    }

    public KtvScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setHelper(ScrollableHelper helper) {
        this.helper = helper == null ? new ScrollableHelper() : helper;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        setMaxY(maxY, false);
    }

    /** Sets the range; with keepSticked, a layout that was sticked (with a range) stays at the new maxY. */
    public void setMaxY(int maxY, boolean keepSticked) {
        boolean wasSticked = this.maxY > 0 && isSticked();
        this.maxY = Math.max(0, maxY);
        if (mCurY > this.maxY || (keepSticked && wasSticked)) {
            scrollTo(0, this.maxY);
        }
    }

    public int getCurY() {
        return mCurY;
    }

    public boolean isSticked() {
        return mCurY >= maxY;
    }

    public boolean isScrolling() {
        return scrolling || !scroller.isFinished();
    }

    /** Whether the list under the header may scroll itself: only once the header is gone. */
    public boolean canSubScrollEnable() {
        return isSticked();
    }

    public void scrollTop() {
        scroller.forceFinished(true);
        scrollTo(0, minY);
    }

    public void scrollToMiddle() {
        scroller.forceFinished(true);
        scrollTo(0, maxY / 2);
    }

    public boolean isDispatchEventEnable() {
        return dispatchEventEnable;
    }

    /** With false, touches go straight to the children and the layout never moves by itself. */
    public void setDispatchEventEnable(boolean enable) {
        this.dispatchEventEnable = enable;
    }

    /** With true, a cancelled drag is told to the custom listener like a finished one. */
    public void setHandleCancalCus(boolean handle) {
        this.handleCancelCus = handle;
    }

    public void setDisAllowScroll(boolean disallow) {
        this.disallowScroll = disallow;
    }

    public void setDisableScroll(boolean disable) {
        this.disableScroll = disable;
    }

    /** A child asks the layout to leave the current drag alone (or gives it back). */
    public void requestScrollableLayoutDisallowInterceptTouchEvent(boolean disallow) {
        this.childDisallowIntercept = disallow;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.onCustomListener = listener;
    }

    public void setOnInterceptCallback(OnInterceptCallback callback) {
        this.onInterceptCallback = callback;
    }

    @Override
    public void scrollTo(int x, int y) {
        int lowest = minY;
        if (y < minY && onCustomListener != null
                && onCustomListener.canExceedMinY(mCurY, minY, maxY, new float[]{y - mCurY})) {
            lowest = y;
        }
        int target = Math.max(lowest, Math.min(maxY, y));
        int delta = target - mCurY;
        mCurY = target;
        super.scrollTo(x, target);
        if (onScrollListener != null && delta != 0) {
            onScrollListener.onScroll(mCurY, maxY, delta);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    private boolean canMove() {
        return dispatchEventEnable && !disableScroll && !disallowScroll && !childDisallowIntercept
                && (onInterceptCallback == null || onInterceptCallback.canIntercept());
    }

    /** Hands the event to the plain layout, past this layout's own scrolling (for a drag that a child takes). */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dispatchEventEnable) {
            return super.dispatchTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = false;
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = lastY - y;
                lastY = y;
                if (!dragging && Math.abs(y - downY) > touchSlop && Math.abs(y - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                if (dragging && canMove()) {
                    boolean up = dy > 0;
                    if ((up && mCurY < maxY) || (!up && mCurY > minY && helper.isTop())
                            || (!up && mCurY <= minY && helper.isTop() && onCustomListener != null)) {
                        scrolling = true;
                        scrollBy(0, (int) dy);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean cancel = ev.getActionMasked() == MotionEvent.ACTION_CANCEL;
                boolean scrolled = scrolling;
                if (scrolling && !cancel) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (mCurY >= minY) {
                        scroller.fling(0, mCurY, 0, velocityY, 0, 0, minY, maxY);
                        postInvalidate();
                    }
                }
                if (onCustomListener != null && (!cancel || handleCancelCus)) {
                    onCustomListener.onRealStop(mCurY, maxY);
                }
                if (mCurY < minY) {
                    scrollTo(0, minY);
                }
                if (onScrollListener != null) {
                    onScrollListener.onAction(ev, mCurY, maxY, (int) (downY - ev.getY()));
                }
                scrolling = false;
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolled && !cancel) {
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
