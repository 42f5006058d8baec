package com.zaltatro.android.app.tabting.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.base.ViewPager;

/**
 * The pager of the recommendation tabs. Once a gesture is clearly a sideways swipe it sets
 * {@link #interceptListTouch}, which tells the lists inside the pages to hand the gesture over
 * instead of scrolling; the lists clear the flag when a gesture starts and ends.
 */
public class RecViewPager extends ViewPager {

    /** True while the current gesture belongs to the pager rather than to a list in a page. */
    public static volatile boolean interceptListTouch;

    private final int touchSlop;
    private float downX;
    private float downY;

    public RecViewPager(Context context) {
        this(context, null);
    }

    public RecViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop && dx > dy * 2) {
                    interceptListTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptListTouch = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
