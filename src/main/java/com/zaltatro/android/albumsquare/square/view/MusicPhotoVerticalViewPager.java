/*
 * Vertical pager that reports vertical swipes to a SlideListener and animates page changes with a
 * slow ease-out scroller. Construction swaps the parent's scroller in through reflection and reads
 * the platform touch slop. Both touch methods record the down point, and onTouchEvent compares it
 * with the up point to choose swipe up or swipe down. Both touch methods return false without
 * consulting the parent while no network is available, so the pager neither pages nor reports
 * swipes offline.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import com.zaltatro.babu.widget.VerticalViewPager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.lang.reflect.Field;

public class MusicPhotoVerticalViewPager extends VerticalViewPager {

    // quintic ease-out
    private static final Interpolator interpolator = new Interpolator() {

        @Override
        public float getInterpolation(float input) {
            // Computes (input - 1)^5 + 1. For example, input 0.5 gives -0.03125 + 1 = 0.96875, so
            // almost all of the movement happens early in the scroll.
            float t = input - 1F;
            return t * t * t * t * t + 1F;
        }
    };

    /**
     * Both touch methods write the down point, but only ACTION_UP in onTouchEvent writes the up
     * point.
     */
    float downX = 0, upX = 0;
    float downY = 0, upY = 0;

    public static interface SlideListener {
        void onSwipeUp();

        void onSwipeDown();
    }

    public MusicPhotoVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        injectScroller();
        // The platform's minimum travel in pixels; a vertical swipe must exceed it before a
        // listener callback fires.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private SlideListener slideListener;
    private int touchSlop;

    // replaces the pager's private scroller field with one of fixed duration
    private void injectScroller() {
        try {
            // If the field lookup or assignment throws, the exception is only logged and the pager
            // keeps its own scroller with default timing; on success, every page change takes 800
            // ms.
            Field declaredField = VerticalViewPager.class.getDeclaredField("m");
            declaredField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(getContext(), interpolator);
            scroller.setDuration(800);
            declaredField.set(this, scroller);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!DisplayUtils.isNetworkAvailable(getContext()))
            return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            upX = ev.getX();
            upY = ev.getY();
            // Example: down at (100,500) and up at (120,300) gives deltaY 200 > deltaX 20, so the
            // swipe is vertical. Then downY - upY = 200 exceeds the slop, so swipe up fires.
            // Travel within the slop fires nothing.
            if (isVerticalSwipe()) {
                if ((downY - upY) > touchSlop) {
                    dispatchSwipeUp();
                } else if ((upY - downY) > touchSlop) {
                    dispatchSwipeDown();
                }
            }

        }
        // The parent still gets the event after the callback, so the page scroll and the listener
        // notification both happen.
        return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!DisplayUtils.isNetworkAvailable(getContext()))
            return false;
        // Recording here covers gestures that begin on a child view, whose ACTION_DOWN goes
        // through interception rather than reaching this pager's onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isVerticalSwipe() {
        float deltaX = Math.abs(downX - upX);
        float deltaY = Math.abs(downY - upY);

        // Equal horizontal and vertical travel counts as not vertical.
        return deltaY > deltaX;
    }

    private void dispatchSwipeDown() {
        if (slideListener != null) {
            slideListener.onSwipeDown();
        }
    }

    private void dispatchSwipeUp() {
        if (slideListener != null) {
            slideListener.onSwipeUp();
        }
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
