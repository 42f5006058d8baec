package com.zaltatro.common.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a screen's content and lets the user close the screen by dragging it sideways: from the
 * tracked edge (the left one unless set), or from anywhere when the whole area may scroll. Past
 * the threshold the content slides out and the activity finishes; short of it, it slides back.
 * Drags that start on an ignored view, or that run more vertically than the allowed angle, are
 * left to the content.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int EDGE_SIZE_DP = 20;
    private static final int SETTLE_DURATION_MS = 250;

    /** Hears how a swipe goes. */
    public interface SwipeListener {
        /** The drag state changed ({@link #STATE_IDLE}, dragging, settling) at this share of the width. */
        void onScrollStateChange(int state, float scrollRatio);

        /** A touch began at the tracked edge. */
        void onEdgeTouch(int edgeFlag);

        /** The drag went past the share of the width that closes the screen. */
        void onScrollOverThreshold(float scrollPercent);

        /** The screen is sliding out to close. */
        void onScrollToClose();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final List<View> ignoredViews = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int edgeSize;

    private Activity activity;
    private boolean enableGesture = true;
    private boolean allAreaCanScroll;
    private int trackingEdge = EDGE_LEFT;
    private double dragVerticalAngle = 1.0;

    private int state = STATE_IDLE;
    private boolean candidate;
    private boolean overThreshold;
    private boolean closing;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The activity that a finished swipe closes (else the one the layout's context belongs to). */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** The edge from which a swipe starts: {@link #EDGE_LEFT} or {@link #EDGE_RIGHT}. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdge = edgeFlags;
    }

    /** A swipe may start anywhere, not only at the edge. */
    public void setAllAreaCanScroll(boolean canScroll) {
        allAreaCanScroll = canScroll;
    }

    /** How steep a drag may be and still count as sideways: the largest |dy| / |dx|. */
    public void setDragVerticalAngle(double tan) {
        dragVerticalAngle = Math.abs(tan);
    }

    public void setSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public List<View> getIgnoredViews() {
        return ignoredViews;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    public void resetIgnoredViews() {
        ignoredViews.clear();
    }

    /** Drops a swipe in progress and puts the content back in place. */
    public void endSwipe() {
        scroller.forceFinished(true);
        candidate = false;
        closing = false;
        scrollTo(0, 0);
        setState(STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                candidate = startsSwipe(event);
                if (candidate && !allAreaCanScroll) {
                    notifyEdgeTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (candidate && isSidewaysDrag(event)) {
                    setState(STATE_DRAGGING);
                    return true;
                }
                break;
            default:
                candidate = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || state != STATE_DRAGGING) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private boolean startsSwipe(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return false;
            }
        }
        if (allAreaCanScroll) {
            return true;
        }
        return trackingEdge == EDGE_RIGHT ? event.getX() >= getWidth() - edgeSize : event.getX() <= edgeSize;
    }

    private boolean isSidewaysDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = Math.abs(event.getY() - downY);
        boolean rightWay = trackingEdge == EDGE_RIGHT ? dx < -touchSlop : dx > touchSlop;
        return rightWay && dy <= Math.abs(dx) * dragVerticalAngle;
    }

    /** offset: how far the finger moved sideways; the content follows it toward the closing side only. */
    private void dragTo(float offset) {
        int width = Math.max(getWidth(), 1);
        int distance = (int) (trackingEdge == EDGE_RIGHT ? Math.max(-offset, 0) : Math.max(offset, 0));
        distance = Math.min(distance, width);
        scrollTo(trackingEdge == EDGE_RIGHT ? distance : -distance, 0);
        float ratio = distance / (float) width;
        if (!overThreshold && ratio >= SCROLL_THRESHOLD) {
            overThreshold = true;
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onScrollOverThreshold(ratio);
            }
        } else if (ratio < SCROLL_THRESHOLD) {
            overThreshold = false;
        }
    }

    private void release() {
        int width = Math.max(getWidth(), 1);
        closing = Math.abs(getScrollX()) / (float) width >= SCROLL_THRESHOLD;
        int target = closing ? (trackingEdge == EDGE_RIGHT ? width : -width) : 0;
        if (closing) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onScrollToClose();
            }
        }
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION_MS);
        setState(STATE_SETTLING);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (state != STATE_SETTLING) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
            if (!scroller.isFinished()) {
                return;
            }
        }
        setState(STATE_IDLE);
        if (closing) {
            closing = false;
            Activity host = getActivity();
            if (host != null) {
                host.finish();
                host.overridePendingTransition(0, 0);
            }
        }
    }

    private Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void notifyEdgeTouch() {
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onEdgeTouch(trackingEdge);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        float ratio = Math.abs(getScrollX()) / (float) Math.max(getWidth(), 1);
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            listener.onScrollStateChange(newState, ratio);
        }
    }
}
