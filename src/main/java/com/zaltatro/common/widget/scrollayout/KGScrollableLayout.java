package com.zaltatro.common.widget.scrollayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child (the header) scrolls away before the list under it scrolls:
 * a drag upward first moves the layout up by the header's height (maxY), and only then reaches the
 * list; a drag downward brings the header back once the list stands at its top (see
 * {@link KGScrollableHelper}). The children after the header get the layout's own height, so the
 * list fills the page once the header is gone. A fling carries on with the scroller.
 */
public class KGScrollableLayout extends LinearLayout {

    /** Hears each move of the layout: where it stands (0 = header fully shown) and its range. */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /** Hears each move of the layout, for a page that follows it with its own views. */
    public interface OnCustomListener {
        void onScrollChanged(int scrollY, int maxY);
    }

    private final KGScrollableHelper helper = new KGScrollableHelper();
    private OnScrollListener onScrollListener;
    private OnCustomListener onCustomListener;
    private int curY;
    private int maxY;
    private boolean enable = true;
    private boolean dragging;
    private boolean moved;
    private float downX;
    private float downY;
    private float lastY;
    private final int touchSlop;
    private final int maxVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    public KGScrollableLayout(Context context) {
        this(context, null);
    }

    public KGScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    public KGScrollableHelper getHelper() {
        return helper;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getCurY() {
        return curY;
    }

    /** Whether the header has scrolled away completely. */
    public boolean isSticked() {
        return curY >= maxY;
    }

    /** With false the layout stays where it is and touches go straight to its children. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.onCustomListener = listener;
    }

    /** Stops a running fling and drops the listeners; the page calls it when its view goes away. */
    public void release() {
        scroller.forceFinished(true);
        onScrollListener = null;
        onCustomListener = null;
        helper.setCurrentScrollableContainer(null);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        int headerHeight = 0;
        if (header != null && header.getVisibility() != GONE) {
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            headerHeight = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        maxY = headerHeight;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        }
        if (curY > maxY) {
            curY = maxY;
            super.scrollTo(0, curY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int target = Math.max(0, Math.min(maxY, y));
        if (target == curY) {
            return;
        }
        curY = target;
        super.scrollTo(0, target);
        if (onScrollListener != null) {
            onScrollListener.onScroll(curY, maxY);
        }
        if (onCustomListener != null) {
            onCustomListener.onScrollChanged(curY, maxY);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(0, curY + y);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    /** Whether the layout may take over the drag now; a subclass may hold it back. */
    protected boolean canTakeDrag() {
        return enable;
    }

    /** A drag of the layout itself started. */
    protected void onDragStart() {
    }

    /** A drag of the layout itself ended (any fling it started may still run). */
    protected void onDragStop() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enable) {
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
                moved = false;
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = lastY - y;
                lastY = y;
                if (!dragging && Math.abs(y - downY) > touchSlop
                        && Math.abs(y - downY) > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                if (dragging && canTakeDrag()) {
                    boolean up = dy > 0;
                    if ((up && curY < maxY) || (!up && curY > 0 && helper.isTop())) {
                        if (!moved) {
                            moved = true;
                            onDragStart();
                        }
                        scrollBy(0, (int) dy);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        int velocityY = (int) -velocityTracker.getYVelocity();
                        scroller.fling(0, curY, 0, velocityY, 0, 0, 0, maxY);
                        postInvalidate();
                    }
                    onDragStop();
                    // The children saw the moves the layout took; a cancel keeps them from
                    // treating the lift as a tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    moved = false;
                    dragging = false;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    return true;
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
