/*
 * A ScrollView that reports when scrolling has stopped. After a finger lift, or a call to
 * startScrollCheck, it reads the scroll offset every 100 ms. It calls the listener once two
 * readings in a row are equal.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollStateScrollView extends ScrollView {
    private OnScrollStoppedListener scrollStoppedListener;

    private Runnable scrollChecker;

    private int checkDelay = 100;
    private int lastScrollY;

    public ScrollStateScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollStateScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollChecker();
    }

    private void initScrollChecker() {
        scrollChecker = new Runnable() {

            @Override
            public void run() {
                int newScrollY = getScrollY();
                // Equal readings mean the offset did not move during the delay; otherwise the new
                // offset is stored and the check is posted again, so polling follows a fling until
                // it settles.
                if (lastScrollY - newScrollY == 0) {
                    if (scrollStoppedListener != null) {
                        scrollStoppedListener.onScrollStopped();
                    }
                } else {
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, checkDelay);
                }
            }
        };

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finger lift starts polling, so a fling that continues after the lift is still
        // followed.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener onScrollStoppedListener) {
        this.scrollStoppedListener = onScrollStoppedListener;

    }

    /**
     * The first reading is taken now, so the stop can be reported no sooner than one delay later.
     */
    public void startScrollCheck() {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, checkDelay);
    }


    public interface OnScrollStoppedListener {
        public void onScrollStopped();
    }


}
