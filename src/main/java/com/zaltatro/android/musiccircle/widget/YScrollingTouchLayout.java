/*
 * Watches every touch passing through it and reports vertical swipes to a ScrollCallback without
 * consuming events. dispatchTouchEvent records the Y of ACTION_DOWN and, on each ACTION_MOVE,
 * compares the distance from that start with the system touch slop. Children still receive every
 * event through super.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 竖滑识别布局
 */
public class YScrollingTouchLayout extends FrameLayout {
    private ScrollCallback callback;
    private float touchSlop;
    private float touchStartY;

    public YScrollingTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();

    }

    public YScrollingTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        // The scaled slop is read once, at construction.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (callback != null) {
                    final float currentY = ev.getY();
                    // The start is not reset after a callback, so every further move beyond the
                    // slop fires again. With slop 8 and a down at 100, moves to 110 and 120 each
                    // call onSwipeDown.
                    final float moveY = currentY - touchStartY;
                    if (Math.abs(moveY) > touchSlop) {
                        if (moveY > 0) {
                            callback.onSwipeDown();
                        } else {
                            callback.onSwipeUp();
                        }
                    }
                }
                break;
        }
        // Events are never consumed here, and the result of the normal dispatch is returned.
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollCallback {
        void onSwipeUp();

        void onSwipeDown();
    }
}
