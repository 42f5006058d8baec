/*
 * Runs a delayed, animated scroll so that a block of content below this list's top edge ends up on
 * screen with 100 dp to spare. scrollToPositionDelayed waits 300 ms on the main thread and asks
 * the callback whether to go ahead. scrollIntoView then measures the distance and drives a 600 ms
 * decelerating ValueAnimator. Each frame first offers its step to nested-scrolling parents, and
 * the end listener finishes the scroll and reports back. A touch-down cancels both the pending
 * timer and a running animation.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class UserCenterSongTagRecylerView extends KgDataRecylerView {

    private int lastAnimatedValue;
    private ValueAnimator scrollAnimator;
    public UserCenterSongTagRecylerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserCenterSongTagRecylerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
         return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new gesture stops the automatic scroll so the finger takes over, while later events
        // pass through untouched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN ){
            cancelScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelScroll() {
        // cancel() still runs onAnimationEnd, which then only closes the nested scroll.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        // The delayed-start subscription is handed to RxUtils.unsubscribeAll as well, covering a
        // touch during the 300 ms wait, before the animator exists.
        RxUtils.unsubscribeAll(subscription);
    }

    // scrolls just enough so that the item plus a bottom padding fits on screen
    private void scrollIntoView(final int position, int contentHeight, final ScrollCallback callback) {
        final int[] outLocation = PlayerUtils.getLocationOnScreen(this);
        int canUseInnerLocationH = outLocation[1] + contentHeight;
        int screenH = DisplayUtils.getScreenHeight();
        int bottomPaddingH = DisplayUtils.dp2px(100);
        // Example with the top at y 1200, contentHeight 1300, screen 2340 and 100 dp as 300 px:
        // 1200 + 1300 + 300 - 2340 = 460 px to scroll. A top at 900 with 800 of content gives
        // -340, clamped to 0.
        int realScroolH = canUseInnerLocationH + bottomPaddingH - screenH;
        if (realScroolH < 0) {
            realScroolH = 0;
        }
        if (DebugLog.isDebug) {
            DebugLog.logDebug("UserCenterSongTagRecylerViewy", "outLocation:" + outLocation[1] + ",itemHeight:" + contentHeight + ",screenH:" + screenH + ",realScroolH:" + realScroolH + ",bottomPad:" + bottomPaddingH);
        }
        // When no scroll is needed, the callback runs at once and no nested scroll is opened, so
        // nothing needs stopping.
        if (realScroolH <= 0) {
            if (callback != null) {
                callback.onScrollFinished(position);
            }
            return;
        }
        // Both counters must start at zero because each frame's step is measured from
        // lastAnimatedValue, and a stale value from an earlier run would skew the first step.
        scrolledDistance = 0;
        lastAnimatedValue = 0;
        // Opens the vertical nested scroll that the dispatchNestedPreScroll calls below report
        // into; onAnimationEnd closes it.
        startNestedScroll(SCROLL_AXIS_VERTICAL, 0);
        scrollAnimator = ValueAnimator.ofInt(0, realScroolH);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Animated values of 0, 40 and 95 give steps of 40 and 55.
                int dd = value - lastAnimatedValue;
                lastAnimatedValue = value;
                // consumed[1] holds what the parent took. Only the remainder scrolls the list and
                // is added to scrolledDistance, which is used only for logging.
                if (dispatchNestedPreScroll(0, dd, consumed, offsetInWindow, 0)) {
                    dd -= consumed[1];
                }
                scrolledDistance += dd;
                scrollBy(0, dd);
            }
        });
        int distance = realScroolH;
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (cancelled) {
                    stopNestedScroll(0);
                    return;
                }
                // If the last frame stopped short of the target, for example at 455 of 460, the
                // remaining 5 px go through the same parent-then-list split.
                if (lastAnimatedValue < distance) {
                    int dd = distance - lastAnimatedValue;
                    if (dispatchNestedPreScroll(0, dd, consumed, offsetInWindow, 0)) {
                        dd -= consumed[1];
                    }
                    scrolledDistance += dd;
                    scrollBy(0, dd);
                }
                if (DebugLog.isDebug) DebugLog.logDebug("UserCenterSongTagRecylerViewy", "computeVerticalScrollOffset:" + computeVerticalScrollOffset() + ",scrollH:" + scrolledDistance);
                stopNestedScroll(0);
                if (callback != null) {
                    callback.onScrollFinished(position);
                }
            }
        });
        scrollAnimator.setDuration(600);
        scrollAnimator.start();
    }

    private rx.Subscription subscription;
    private final int[] consumed = new int[2];
    private final int[] offsetInWindow = new int[2];
    private int scrolledDistance;
    int position;

    /**
     * position1 is only stored in the field, and position2 is the value passed to
     * onScrollFinished. canScroll is checked when the timer fires, not when it is set, and a null
     * callback always scrolls.
     */
    public void scrollToPositionDelayed(int position1, final int position2, final int contentHeight, final ScrollCallback callback) {
        this.position = position1;
        subscription = rx.Observable.timer(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        if (callback != null && !callback.canScroll()) return;
                        scrollIntoView(position2, contentHeight, callback);
                    }
                });
    }

    /**
     * onScrollFinished is called after the scroll ends, or at once when no scroll is needed. It is
     * not called when a touch cancels the animation.
     */
    public interface ScrollCallback{
        void onScrollFinished(int position);

        boolean canScroll();
    }
}
