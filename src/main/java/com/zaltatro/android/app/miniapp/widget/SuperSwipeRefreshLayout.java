package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down refresh around one scrolling child (a mini app's web page): the header view that the
 * page sets shows above the child as the user pulls down from the child's top. The listener hears
 * each pull's progress (0-100), whether the pull is far enough to refresh, and onRefresh when it
 * is let go there; the header then stays shown until setRefreshing(false). A disabled layout
 * passes every touch to its child.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /** Told of the pulls. */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPull(int progress);

        void onActive(boolean active);
    }

    private View headerView;
    private OnPullRefreshListener listener;
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    private boolean dragging;
    private boolean active;
    private float downY;
    private int offset;
    private final int touchSlop;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view shown above the content while pulling and refreshing; it replaces the one before. */
    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** True: the content moves down with the pull; false: the header slides over it. */
    public void setTargetScrollWithLayout(boolean withLayout) {
        targetScrollWithLayout = withLayout;
        requestLayout();
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header in full while refreshing, hides it when done; the listener is not told. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        offset = refreshing ? headerHeight() : 0;
        requestLayout();
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = target();
        if (target != null) {
            int targetTop = top + (targetScrollWithLayout ? offset : 0);
            target.layout(left, targetTop, left + target.getMeasuredWidth(), targetTop + target.getMeasuredHeight());
        }
        if (headerView != null) {
            int headerTop = top + offset - headerView.getMeasuredHeight();
            headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(), headerTop + headerView.getMeasuredHeight());
            headerView.bringToFront();
        }
    }

    private boolean canPull() {
        View target = target();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        int headerHeight = headerHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                // The pull moves the header by half the finger's way, at most twice its height.
                offset = (int) Math.max(0, Math.min((ev.getY() - downY) / 2, headerHeight * 2));
                requestLayout();
                if (listener != null) {
                    listener.onPull(headerHeight == 0 ? 0 : Math.min(100, offset * 100 / headerHeight));
                }
                boolean nowActive = headerHeight > 0 && offset >= headerHeight;
                if (nowActive != active) {
                    active = nowActive;
                    if (listener != null) {
                        listener.onActive(active);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean refresh = active && ev.getActionMasked() == MotionEvent.ACTION_UP;
                active = false;
                setRefreshing(refresh);
                if (refresh && listener != null) {
                    listener.onRefresh();
                }
                return true;
            default:
                return false;
        }
    }
}
