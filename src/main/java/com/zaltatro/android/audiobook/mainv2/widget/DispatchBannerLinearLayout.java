/*
 * Controls whether the parent may intercept touches, so that a horizontal swipe inside this layout
 * stays here. On down it blocks interception and records the start point. On move it classifies
 * the gesture from the distance travelled; once the gesture counts as horizontal it keeps blocking
 * until up, cancel or the next down resets the state. disallowIntercept stays false in this class,
 * so a move that is not horizontal hands interception back to the parent.
 */
package com.zaltatro.android.audiobook.mainv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DispatchBannerLinearLayout extends LinearLayout {

    private int downX;
    private int downY;
    private boolean horizontalSwiping;
    private boolean disallowIntercept = false;

    public DispatchBannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchBannerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //申请不要拦截我的事件吧
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                horizontalSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                horizontalSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int diffX = moveX - downX;
                int diffY = moveY - downY;
                float overscroll = 1.0f;
                // The division is done in float. For example, diffX 30 and diffY 10 give 3 > 1,
                // which is horizontal; 10 and 10 give 1, which is not, so ties count as vertical.
                // diffY 0 with any diffX gives infinity, which counts as horizontal; 0/0 gives
                // NaN, which does not.
                boolean horizontalSliding =
                        Math.abs(diffX * overscroll) / Math.abs(diffY) > 1;
                // Latches: once set, a later mostly vertical move in the same gesture does not
                // clear it.
                if (horizontalSliding && !horizontalSwiping) {
                    horizontalSwiping = true;
                }
                // The gesture has moved and is not horizontal, so the parent is allowed to
                // intercept. A move with no displacement, or a horizontal swipe, keeps
                // interception blocked.
                if (!horizontalSwiping && (Math.abs(diffX) != 0 || Math.abs(diffY)
                        != 0)) {
                    getParent().requestDisallowInterceptTouchEvent(disallowIntercept);

                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                horizontalSwiping = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Repeats the down-time request, guarded for a view that has no parent.
        if (getParent() != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
