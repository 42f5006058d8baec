package com.zaltatro.fanxing.widget.ptr.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * The live pages' pull-to-refresh layout: a header above the content, hidden by a negative top
 * padding, that a pull from the start of the content brings into view. Released past the header's
 * height the content refreshes, until {@link #onRefreshComplete()}; with pull-to-end on, a pull
 * past twice that height reaches the header's far end (an activity's banner) and its release
 * refreshes too. Subclasses hear each step through the protected hooks.
 */
public abstract class FxPullToRefreshBase<T extends View> extends LinearLayout {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, PULL_TO_END, RELEASE_TO_END, REFRESHING, MANUAL_REFRESHING
    }

    /** How far the content is pulled (pixels) and whether the pull has reached the header's far end. */
    public static class PullEventExtra {
        public final int distance;
        public final boolean toEnd;

        public PullEventExtra(int distance, boolean toEnd) {
            this.distance = distance;
            this.toEnd = toEnd;
        }
    }

    /** Hears a pull from the start (down) and one from the end (up). */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(FxPullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(FxPullToRefreshBase<V> refreshView);
    }

    /** Hears a refresh, and the list's end asking for more. */
    public interface OnRefreshListener2<V extends View> {
        void onRefresh(FxPullToRefreshBase<V> refreshView);

        void onLoadMore(FxPullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(FxPullToRefreshBase<V> refreshView, State state, PullEventExtra extra);
    }

    protected final T refreshableView;
    private final View headerLayout;
    private final Scroller scroller;
    private final int touchSlop;
    private State state = State.RESET;
    private float friction = 2.0f;
    private boolean pullToEndEnabled;
    private boolean dragging;
    private boolean refreshingToEnd;
    private float initialY;
    private float lastY;
    private float initialX;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2<T> refreshListener2;
    private OnPullEventListener<T> pullEventListener;

    public FxPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = createHeaderLayout(context);
        super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The header that the pull brings into view. */
    protected abstract View createHeaderLayout(Context context);

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content is at its start, so that a pull can begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** How much the pull lags the finger: 2 moves the content half as far as the finger. */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    /** Lets a pull go on past the refresh point to the header's far end. */
    public void setEnablePullToEnd(boolean enabled) {
        pullToEndEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener2 = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    /** Shows the header refreshing, as if pulled; the listeners are not told. */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, 0);
            onRefreshing(false);
            smoothScrollTo(-headerLayout.getHeight());
        }
    }

    /** Refreshes as a pull does: the header shows refreshing and the listeners are told. */
    public void startRefreshing() {
        if (isRefreshing()) {
            return;
        }
        setState(State.REFRESHING, headerLayout.getHeight());
        onRefreshing(refreshingToEnd);
        smoothScrollTo(-headerLayout.getHeight());
        if (refreshListener2 != null) {
            refreshListener2.onRefresh(this);
        } else if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** Ends the refresh: the header hides again. */
    public void onRefreshComplete() {
        refreshingToEnd = false;
        setState(State.RESET, 0);
        smoothScrollTo(0);
    }

    /** The page is going away: the animation stops and the listeners are dropped. */
    public void release() {
        scroller.forceFinished(true);
        refreshListener = null;
        refreshListener2 = null;
        pullEventListener = null;
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    /** The refresh began; pullToEnd when the pull had reached the header's far end. */
    protected void onRefreshing(boolean pullToEnd) {
    }

    protected void onPullToEnd() {
    }

    protected void onReleaseToEnd() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int headerHeight = headerLayout.getHeight();
        if (getPaddingTop() != -headerHeight) {
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                initialX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                float dx = Math.abs(event.getX() - initialX);
                if (dy > touchSlop && dy > dx && isReadyForPullStart()) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    lastY = event.getY();
                    pull();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == State.RELEASE_TO_REFRESH || state == State.RELEASE_TO_END) {
                        refreshingToEnd = state == State.RELEASE_TO_END;
                        startRefreshing();
                    } else if (!isRefreshing()) {
                        setState(State.RESET, 0);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pull() {
        int distance = Math.max(0, Math.round((lastY - initialY) / friction));
        scrollTo(0, -distance);
        int headerHeight = Math.max(1, headerLayout.getHeight());
        State next;
        if (pullToEndEnabled && distance >= 2 * headerHeight) {
            next = State.RELEASE_TO_END;
        } else if (pullToEndEnabled && distance >= headerHeight + headerHeight / 2) {
            next = State.PULL_TO_END;
        } else if (distance >= headerHeight) {
            next = State.RELEASE_TO_REFRESH;
        } else {
            next = State.PULL_TO_REFRESH;
        }
        setState(next, distance);
    }

    private void setState(State next, int distance) {
        if (state == next) {
            return;
        }
        state = next;
        switch (next) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case PULL_TO_END:
                onPullToEnd();
                break;
            case RELEASE_TO_END:
                onReleaseToEnd();
                break;
            default:
                break;
        }
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, next,
                    new PullEventExtra(distance, next == State.PULL_TO_END || next == State.RELEASE_TO_END));
        }
    }

    private void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
