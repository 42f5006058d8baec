package com.zaltatro.android.app.startguide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The start guide's pager: a swipe turns the page only as far as the guide allows (the callback
 * says whether a previous or next page may be reached).
 */
public class GuideViewPager extends ViewPager {

    /** What the guide allows. */
    public interface ScrollCallback {
        boolean canScrollPrevious();

        boolean canScrollNext();

        boolean isLastItemRecommend();
    }

    private ScrollCallback scrollCallback;
    private float downX;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    /** The guide is closing: its callback and page listener go. */
    public void release() {
        scrollCallback = null;
        setOnPageChangeListener(null);
    }

    /** False when the swipe goes where the guide does not allow. */
    private boolean allowed(MotionEvent ev) {
        if (scrollCallback == null) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return true;
        }
        float dx = ev.getX() - downX;
        if (dx > 0) {
            return scrollCallback.canScrollPrevious();
        }
        if (dx < 0) {
            return scrollCallback.canScrollNext();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }
}
