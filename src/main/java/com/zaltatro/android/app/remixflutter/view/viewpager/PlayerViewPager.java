package com.zaltatro.android.app.remixflutter.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The player page's pager of songs: swiping between them can be turned off (setScroll(false)). */
public class PlayerViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public PlayerViewPager(Context context) {
        super(context);
    }

    public PlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
