package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The frame of a video on a page that slides away: while the page may not slide, a touch that
 * starts on the video keeps the gesture (the parents are told not to take it), so that a drag over
 * the video does not close the page.
 */
public class InterceptVideoSlideFrameLayout extends FrameLayout {
    private DelegateFragment delegateFragment;

    public InterceptVideoSlideFrameLayout(Context context) {
        super(context);
    }

    public InterceptVideoSlideFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptVideoSlideFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegateFragment(DelegateFragment fragment) {
        this.delegateFragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            boolean pageMaySlide = delegateFragment != null && delegateFragment.canSlide();
            getParent().requestDisallowInterceptTouchEvent(!pageMaySlide);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
