package com.zaltatro.android.common.widget.infiniteloopvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A pager that moves on to the next page by itself every few seconds while it is on screen (a
 * banner), usually over a {@link LoopPagerAdapter} so that it never reaches the end. A tap on the
 * pager is reported to its page-click listeners.
 */
public class AutoRunViewPager extends ViewPager {

    /** Asked before each automatic move; false skips that move. */
    public interface OnPreNextPageListener {
        boolean canChangeNextPage();
    }

    /** A tap on the pager, with the real position (the page of the wrapped adapter). */
    public interface OnAutoRunViewPagerClickListener {
        void onClick(View view, int pos);
    }

    /** A tap on the pager, with the pager's own position. */
    public interface OnPageClickListener {
        void onBannerClick(View view, int position);

        /** The page at the position was tapped; a listener that tracks the tap first overrides it. */
        default void onPageClick(View view, int position) {
            onBannerClick(view, position);
        }
    }

    private static final long DEFAULT_INTERVAL = 4000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private long interval = DEFAULT_INTERVAL;
    private boolean autoRunning = true;
    private boolean scheduled;
    private boolean cancelOnTouch;
    private boolean onlyClickChildView;
    private boolean touching;
    private float downX;
    private float downY;
    private long downTime;
    private OnPreNextPageListener preNextPageListener;
    private OnAutoRunViewPagerClickListener autoRunClickListener;
    private OnPageClickListener pageClickListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!autoRunning) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            boolean allowed = preNextPageListener == null || preNextPageListener.canChangeNextPage();
            if (allowed && !touching && adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            schedule();
        }
    };

    public AutoRunViewPager(Context context) {
        this(context, null);
    }

    public AutoRunViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void schedule() {
        if (autoRunning && !scheduled && getWindowToken() != null) {
            scheduled = true;
            handler.postDelayed(nextPage, interval);
        }
    }

    private void unschedule() {
        scheduled = false;
        handler.removeCallbacks(nextPage);
    }

    /** Starts moving on by itself. */
    public void startAutoRun() {
        autoRunning = true;
        schedule();
    }

    /** Stops moving on by itself until started again. */
    public void stopAutoRun() {
        autoRunning = false;
        unschedule();
    }

    /** Starts the automatic moves afresh, the next one a whole interval away. */
    public void restartRunning() {
        unschedule();
        startAutoRun();
    }

    public void stopRunning() {
        stopAutoRun();
    }

    /** Turns the automatic moves on or off. */
    public void setmAutoRunning(boolean running) {
        if (running) {
            startAutoRun();
        } else {
            stopAutoRun();
        }
    }

    /** Milliseconds between two automatic moves. */
    public void setAutoRunInterval(long interval) {
        this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
        if (scheduled) {
            restartRunning();
        }
    }

    /** Whether a finger on the pager holds the automatic moves until it lifts. */
    public void setCancel(boolean cancel) {
        cancelOnTouch = cancel;
    }

    /** When set, the pager reports no taps itself; the pages' own views take their clicks. */
    public void setOnlyClickChildView(boolean onlyChild) {
        onlyClickChildView = onlyChild;
    }

    public void setOnPreNextPageListener(OnPreNextPageListener listener) {
        preNextPageListener = listener;
    }

    public void setOnClickListener(OnAutoRunViewPagerClickListener listener) {
        autoRunClickListener = listener;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    /** The page of the wrapped adapter that is showing; the pager's position without a loop adapter. */
    public int getRealPos() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).toRealPosition(getCurrentItem());
        }
        return getCurrentItem();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = cancelOnTouch;
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!onlyClickChildView && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    performPageClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void performPageClick() {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return;
        }
        if (autoRunClickListener != null) {
            autoRunClickListener.onClick(this, getRealPos());
        }
        if (pageClickListener != null) {
            pageClickListener.onPageClick(this, getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        unschedule();
        super.onDetachedFromWindow();
    }
}
