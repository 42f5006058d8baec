/*
 * Extends ViewPager so touch paging can be switched off, and so it decides when its grandparent
 * may steal horizontal drags. At the first or last page, a drag that would go past the edge is
 * left for the grandparent. Otherwise the pager keeps the gesture. The pager's private Scroller is
 * read by reflection to check whether the first page is still offset.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class DynamicViewPager extends ViewPager {

    private Scroller scroller = null;

    /**
     * Set only on ACTION_DOWN, so every move in a gesture is compared with the point where it
     * started.
     */
    private float lastTouchX = - 1f;
    /**
     * Cached the first time a non-null grandparent is found.
     */
    private ViewParent grandParent = null;
    private boolean banTouchScrolling = false;

    public DynamicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        scroller = getScroller();
    }

    public void setBanTouchScrolling(boolean banned) {
        this.banTouchScrolling = banned;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When banned, the pager neither intercepts touches nor handles them in onTouchEvent, so
        // children and parents get them.
        if(banTouchScrolling) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent runs before interception and onTouchEvent, so the down position is
        // recorded even when a child handles the touch.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(banTouchScrolling) return false;
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging left on the last page lets the grandparent intercept. For example, with 3
            // pages and page 2 current, false is passed. On any earlier page the pager keeps the
            // gesture.
            if(lastTouchX > ev.getX()) { // scrolling to left
                ViewParent parent = getViewGrandParent();
                if(parent != null) parent.requestDisallowInterceptTouchEvent(getCurrentItem() == getAdapter().getCount() - 1 ? false : true);
            } else if(lastTouchX < ev.getX()) {
                ViewParent parent = getViewGrandParent();
                if(parent != null) {
                    if(getCurrentItem() == 0) {
                        // On page 0 a right drag is kept only while the scroller's x is above 0.
                        // At 0, or without a scroller, the grandparent may take it.
                        parent.requestDisallowInterceptTouchEvent(scroller == null || scroller.getCurrX() <= 0 ? false : true);
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Reads ViewPager's private mScroller field by reflection. Returns null if the field is
     * missing or is not a Scroller.
     */
    private Scroller getScroller() {
        Scroller result = null;
        try {
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            declaredField.setAccessible(true);
            result = (Scroller) declaredField.get(this);
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {}
        return result;
    }

    /**
     * Returns null when there is no parent, and a null grandparent is not cached, so the lookup
     * repeats on the next call.
     */
    private ViewParent getViewGrandParent() {
        if(grandParent != null) return grandParent;
        ViewParent parent = getParent();
        if(parent != null) {
            grandParent = parent.getParent();
            return grandParent;
        }
        return null;
    }

}
