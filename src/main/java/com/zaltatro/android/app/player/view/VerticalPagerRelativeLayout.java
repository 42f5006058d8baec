package com.zaltatro.android.app.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * The player page's root: two pages over each other, the player (page 1, offset
 * {@link #getMaxScrollY()}, 0) and the recommendations below it (page 2, reached by dragging up to
 * the minimum offset). The layout does not move its children itself: it tracks the vertical drag
 * as an offset, tells the {@link ScrollListener} each offset (the page moves its views by it), and
 * on release settles on the nearer page (or the one flung to). A gesture that starts inside the
 * ignored rect (a live view that takes its own touches) is left to the children.
 */
public class VerticalPagerRelativeLayout extends ScrollablePlayerRelativeLayout {

    /** Told when the page moved to the recommendations (discovery) or back to the player (main). */
    public interface PageSwitchListener {
        void onSwitchToDiscovery();

        void onSwitchToMain();
    }

    /**
     * Told where the page settled: back on the player page ({@link #onPageScrollStart}, the page the
     * scrolling starts from), or on the recommendations ({@link #onPageScrollEnd}; curUI: it has
     * just moved there, rather than settled there again).
     */
    public interface PageChangeListener {
        void onPageScrollStart();

        void onPageScrollEnd(boolean curUI);
    }

    private static final int SETTLE_DURATION = 300;

    private final int touchSlop;
    private final int minFlingVelocity;
    private PageSwitchListener pageSwitchListener;
    private PageChangeListener pageChangeListener;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;
    private Rect ignoreRect;

    private int offsetY;
    private int minScrollY;
    private int firstPagePadding;
    private int firstPagePaddingBottom;
    private int currentPage = 1;
    private boolean touchEnabled = true;
    private boolean expanded;

    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;
    private boolean ignoreGesture;

    public VerticalPagerRelativeLayout(Context context) {
        this(context, null);
    }

    public VerticalPagerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalPagerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnPageSwitchListener(PageSwitchListener listener) {
        this.pageSwitchListener = listener;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** The offset of the player page, where the page rests. */
    public int getMaxScrollY() {
        return 0;
    }

    /** The offset of the recommendations page: the minimum, moved by the first page's paddings. */
    public int getMinScrollY() {
        return Math.min(0, minScrollY + firstPagePadding + firstPagePaddingBottom);
    }

    /** How far up (as a negative offset) the recommendations page lies. */
    public void setMinScrollY(int minScrollY) {
        this.minScrollY = minScrollY;
        refreshPageOffset();
    }

    /** Pulls the recommendations page up (negative) or down by the height. */
    public void setHeightFirstPagePadding(int padding) {
        this.firstPagePadding = padding;
        refreshPageOffset();
    }

    /** What the player page keeps raised at its bottom (a panel); the recommendations start below it. */
    public void setHeightFirstPagePaddingBottom(int paddingBottom) {
        this.firstPagePaddingBottom = paddingBottom;
        refreshPageOffset();
    }

    /** There is a recommendations page to drag to. */
    public boolean canShowRecommend() {
        return getMinScrollY() < getMaxScrollY();
    }

    public boolean isAtFirstPage() {
        return currentPage == 1;
    }

    /** 1 the player page, 2 the recommendations. */
    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Settles on the recommendations page (true) or the player page (false). */
    public void setExpanded(boolean expand) {
        expanded = expand;
        settleTo(expand && canShowRecommend() ? 2 : 1, true);
    }

    /** Back to the player page, animated. */
    public void collapse() {
        setExpanded(false);
    }

    /** The page went away: back to the player page at once. */
    public void onHide() {
        stopScroll();
        expanded = false;
        settleTo(1, false);
    }

    /** Stops a settle that is running, where it is. */
    public void stopScroll() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /** Puts the page again at the offset of its current page (after the offsets changed). */
    public void refreshPageOffset() {
        setOffset(currentPage == 2 ? getMinScrollY() : getMaxScrollY());
    }

    /** Whether a drag moves the page now (see {@link #setTouchEnabled}). */
    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    /** Gestures that start inside the rect (in this view's coordinates) stay with the children. */
    public void setRectIgnore(Rect rect) {
        this.ignoreRect = rect;
    }

    public int getOffsetY() {
        return offsetY;
    }

    private void setOffset(int offset) {
        int clamped = Math.max(getMinScrollY(), Math.min(getMaxScrollY(), offset));
        if (clamped != offsetY) {
            offsetY = clamped;
            notifyScrollChanged(clamped);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || !canShowRecommend()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offsetY;
                dragging = false;
                ignoreGesture = ignoreRect != null && ignoreRect.contains((int) downX, (int) downY);
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ignoreGesture && !dragging) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        startDrag();
                    }
                }
                trackVelocity(ev, false);
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || ignoreGesture || !canShowRecommend()) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offsetY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    setOffset(downOffset + (int) (ev.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settleTo(pickPage(), true);
                }
                releaseVelocity();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag() {
        dragging = true;
        stopScroll();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** The page a release settles on: the one flung to, else the nearer one. */
    private int pickPage() {
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getYVelocity();
        }
        if (Math.abs(velocity) > minFlingVelocity) {
            return velocity < 0 ? 2 : 1;
        }
        return offsetY < getMinScrollY() / 2 ? 2 : 1;
    }

    private void settleTo(final int page, boolean animate) {
        stopScroll();
        final int target = page == 2 ? getMinScrollY() : getMaxScrollY();
        if (!animate || target == offsetY) {
            setOffset(target);
            onSettled(page);
            return;
        }
        settleAnimator = ValueAnimator.ofInt(offsetY, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (!cancelled) {
                    onSettled(page);
                }
            }
        });
        settleAnimator.start();
    }

    private void onSettled(int page) {
        int previous = currentPage;
        currentPage = page;
        expanded = page == 2;
        notifyScrollEnd(offsetY);
        if (pageChangeListener != null) {
            if (page == 2) {
                pageChangeListener.onPageScrollEnd(previous != 2);
            } else if (previous != 1) {
                pageChangeListener.onPageScrollStart();
            }
        }
        if (pageSwitchListener != null && previous != page) {
            if (page == 2) {
                pageSwitchListener.onSwitchToDiscovery();
            } else {
                pageSwitchListener.onSwitchToMain();
            }
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
