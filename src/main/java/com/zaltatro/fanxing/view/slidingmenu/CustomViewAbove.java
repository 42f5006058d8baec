package com.zaltatro.fanxing.view.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the sliding content. A horizontal drag moves the content to the right; on release it
 * either settles off screen (page -1, the content is swiped away) or back in place (page 0).
 */
public class CustomViewAbove extends FrameLayout {

    /** Told while the content moves and when it settles on a page. */
    public interface OnPageChangeListener {
        /** position is -1 while the content is moved off its place, 0 when it is in place. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** -1 when the content settled off screen, 0 when it came back. */
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    private static final int EDGE_DP = 24;
    private static final int MIN_FLING_DP = 400;

    private final int touchSlop;
    private final int edgeSize;
    private final int minFlingVelocity;
    private OnPageChangeListener listener;
    private boolean touchAnywhere = false;
    private boolean slidingEnabled = true;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float offset;
    private VelocityTracker velocityTracker;

    public CustomViewAbove(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        edgeSize = (int) (EDGE_DP * density);
        minFlingVelocity = (int) (MIN_FLING_DP * density);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** With true the drag may start anywhere on the content, else only at its left edge. */
    public void setTouchAnywhere(boolean touchAnywhere) {
        this.touchAnywhere = touchAnywhere;
    }

    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                boolean fromAllowedPlace = touchAnywhere || downX <= edgeSize;
                if (fromAllowedPlace && dx > touchSlop && dx > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return touchAnywhere || downX <= edgeSize;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                moveTo(Math.max(0, ev.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                boolean away = offset > getWidth() / 3f || velocity > minFlingVelocity;
                settle(away && ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float x) {
        offset = x;
        View content = getContent();
        if (content != null) {
            content.setTranslationX(x);
        }
        if (listener != null) {
            int width = Math.max(1, getWidth());
            listener.onPageScrolled(x > 0 ? -1 : 0, x / width, (int) x);
        }
    }

    /** Animates the content off screen (away) or back in place, then reports the page. */
    private void settle(final boolean away) {
        float target = away ? getWidth() : 0;
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onPageSelected(away ? -1 : 0);
                }
            }
        });
        animator.start();
    }
}
