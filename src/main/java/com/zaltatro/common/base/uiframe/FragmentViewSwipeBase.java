package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A page view that the user can slide away to the right (or down, when the page allows it) to go
 * back: let go past a third of the way, or fast enough, the page closes; else it slides back.
 */
public class FragmentViewSwipeBase extends FragmentViewBase {

    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private boolean downIgnored;
    private boolean dragging;
    private boolean vertical;
    private VelocityTracker velocityTracker;

    public FragmentViewSwipeBase(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    private FragmentStackView getStack() {
        ViewParent parent = getParent();
        return parent instanceof FragmentStackView ? (FragmentStackView) parent : null;
    }

    private boolean canSwipe() {
        FragmentStackView stack = getStack();
        return stack != null && stack.getTop1stContainerView() == this && stack.indexOfChild(this) > 0
                && stack.getScrollState() == FragmentStackView.SCROLL_STATE_IDLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                downIgnored = isOnIgnoredView(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !downIgnored && canSwipe()) {
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    if (isSlidingEnabled() && dx > touchSlop && dx > Math.abs(dy) * 2) {
                        startDrag(false);
                    } else if (isVerticalSlidingEnabled() && dy > touchSlop && dy > Math.abs(dx) * 2) {
                        startDrag(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    private void startDrag(boolean verticalDrag) {
        dragging = true;
        vertical = verticalDrag;
        velocityTracker = VelocityTracker.obtain();
        getParent().requestDisallowInterceptTouchEvent(true);
        getStack().onContainerDragStarted();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (vertical) {
                    setTranslationY(Math.max(0, event.getRawY() - downY));
                } else {
                    setTranslationX(Math.max(0, event.getRawX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                float moved = vertical ? getTranslationY() : getTranslationX();
                int size = vertical ? getHeight() : getWidth();
                boolean goBack = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (moved > size / 3f || velocity > minFlingVelocity);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                FragmentStackView stack = getStack();
                if (stack != null) {
                    stack.onContainerDragReleased(this, goBack);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Puts a page that was being slid back in its place. */
    public void resetSwipe() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        resetPosition();
    }
}
