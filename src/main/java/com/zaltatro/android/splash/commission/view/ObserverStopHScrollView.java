/*
 * Horizontal scroll view that passes every scroll-offset change to a ScrollListener. After a
 * finger lift it polls the scroll position until it stops moving, then notifies a
 * ScrollStopListener. Each poll compares the current scrollX with the value saved at the previous
 * poll and re-posts itself on the view's queue until two polls match.
 */
package com.zaltatro.android.splash.commission.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.logging.Handler;

public class ObserverStopHScrollView extends HorizontalScrollView {
    /**
     * Milliseconds between polls of the scroll position.
     */
    private final int idleDelay = 10;
    private ScrollStopListener finishedListener;
    private Handler handler = null;
    /**
     * scrollX seen at the previous poll; -1 means no poll has run yet. It is reset to -1 once a
     * stop is reported, so the next gesture starts fresh.
     */
    private int lastScrollX = -1;
    private ScrollListener scrollListener;

    public interface ScrollStopListener {
        void onScrollStopped(boolean localBottom);
    }

    public interface ScrollListener {
        void onScrollChanged3(View who,int l, int t, int oldl, int oldt);
    }

    public ObserverStopHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ObserverStopHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    public void setFinishedListener(ScrollStopListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged3(this,l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Polling starts only on ACTION_UP and only when a stop listener is set, because a fling
        // keeps moving after the finger lifts.
        if (ev.getAction() == MotionEvent.ACTION_UP && finishedListener != null) {
            checkScrollStopped(idleDelay);
        }
        return super.onTouchEvent(ev);
    }

    public void checkScrollStopped(final long delayMills) {
        int scrollX = getScrollX();
        // Example: polls reading 300 and then 340 post another check; a later pair reading 340 and
        // 340 reports the stop. The listener is only ever called with true.
        if (lastScrollX == scrollX) {
            lastScrollX = -1;
            if (finishedListener != null) {
                finishedListener.onScrollStopped(true);
            }
        } else {
            lastScrollX = scrollX;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkScrollStopped(delayMills);
                }
            }, idleDelay);
        }
    }
}
