/*
 * Horizontal scroll view that settles touch conflicts with its parent and reports a statistics
 * event once scrolling has stayed still for a second. dispatchTouchEvent stops the parent from
 * intercepting from the first touch. It hands the gesture back only when the finger moves mainly
 * vertically past the touch slop, or when the gesture ends. onScrollChanged stores the newest
 * offset in a field and reposts a delayed message carrying that offset. The handler callback
 * traces the idle event only when the two still match.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class DynamicWellChosenScrollView extends HorizontalScrollView {
    /**
     * Latest horizontal offset from onScrollChanged; the handler callback compares each delivered
     * message's arg1 against it.
     */
    private int scrollPosition;
    private float touchSlop;
    private float downX;
    private float downY;
    private Handler handler;

    public DynamicWellChosenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicWellChosenScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The slop is in pixels, so it compares directly with differences between touch
        // coordinates.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The handler is bound to the looper of the thread running the constructor; returning
        // false lets the Handler's own empty handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // the scroll position did not change during the delay, so scrolling has stopped
                if (message.arg1 == scrollPosition) {
                    if (DebugLog.isDebug) DebugLog.log("log.test.idle", "idle");
                    StatisticsReporter.trace(
                            new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.WELL_CHOSEN_SCROLL_IDLE)
                    );
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                // Claims the gesture at once so a parent that scrolls vertically cannot take over
                // a horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getY();
                float moveX = ev.getX();
                float deltaY = downY - moveY;
                float deltaX = downX - moveX;
                // Example: down at (100, 200) and move to (110, 260) give deltaX -10 and deltaY
                // -60, so vertical wins and, if 60 exceeds the slop, the parent may intercept
                // again.
                if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > touchSlop) {
                    ViewParent vp = getParent();
                    if (vp != null) {
                        vp.requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollPosition = l;
        // Only the newest what=0 message stays queued, so the event fires one second after the
        // last scroll change rather than once per change.
        handler.removeMessages(0);
        handler.sendMessageDelayed(createScrollMessage(l), 1000);
    }

    private Message createScrollMessage(int scrollPosition) {
        Message message = Message.obtain();
        message.what = 0;
        message.arg1 = scrollPosition;
        return message;
    }
}
