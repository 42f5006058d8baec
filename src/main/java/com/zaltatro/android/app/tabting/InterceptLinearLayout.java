package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A vertical block of the listening tab's header (the banner, the recommendation cards) that can
 * keep touches from its children while the page around it scrolls: with interception on, a touch
 * that starts while the listener reports the parent scrolling goes to this layout, so a card is
 * not pressed by a fling. Interception is off until {@link #setInterceptEnable} turns it on.
 */
public class InterceptLinearLayout extends LinearLayout {

    /** Tells the layout whether the scrolling parent is moving now. */
    public interface SlideTouchListener {
        boolean isParentScrolling();
    }

    private SlideTouchListener slideTouchListener;
    private boolean interceptEnable;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideTouchListener(SlideTouchListener listener) {
        this.slideTouchListener = listener;
    }

    public void setInterceptEnable(boolean enable) {
        this.interceptEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptEnable && slideTouchListener != null && slideTouchListener.isParentScrolling()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
