/*
 * A vertical two-page switcher that shows its first or second child by animating its own scroll
 * offset between 0 and its height. currentPage records the requested page. Each direction keeps
 * one animator, which is reused or rebuilt when it interrupted the other direction mid-run. A new
 * request cancels the opposite animation and starts from the current scroll position.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.base.interpolator.EaseInterpolator2;

public class SpecialSwitchLayout extends LinearLayout {
    private ValueAnimator scrollToTopAnimator = null;
    private ValueAnimator scrollToBottomAnimator = null;
    /**
     * 0 for the top page, 1 for the bottom; it is set before the animation starts.
     */
    private int currentPage = 0;

    public SpecialSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns early when already at the top or already animating there.
     */
    public void scrollToTop() {
        if (currentPage == 0) {
            return;
        }
        if (scrollToTopAnimator != null && scrollToTopAnimator.isRunning()) {
            return;
        }
        currentPage = 0;
        // The animator is rebuilt when it interrupts the bottom animation; otherwise the existing
        // one is reused.
        if (scrollToBottomAnimator != null && scrollToBottomAnimator.isRunning()) {
            scrollToBottomAnimator.cancel();
            animateToTop(true);
        } else {
            animateToTop(false);
        }
    }

    private void animateToTop(boolean recreate) {
        // A reused animator has its start and end values refreshed before each start.
        if (scrollToTopAnimator == null || recreate) {
            scrollToTopAnimator = ValueAnimator.ofInt(getScrollY(), 0);
            scrollToTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    scrollTo(0, value);
                }
            });
            scrollToTopAnimator.setInterpolator(new EaseInterpolator2());
            scrollToTopAnimator.setDuration(300);
        }
        scrollToTopAnimator.setIntValues(getScrollY(), 0);
        scrollToTopAnimator.start();
    }

    /**
     * Ends at a scroll of getHeight(), one full layout height down.
     */
    private void animateToBottom(boolean recreate) {
        if (scrollToBottomAnimator == null || recreate) {
            // The target is the layout height at start time.
            scrollToBottomAnimator = ValueAnimator.ofInt(getScrollY(), getHeight());
            scrollToBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    scrollTo(0, value);
                }
            });
            scrollToBottomAnimator.setInterpolator(new EaseInterpolator2());
            scrollToBottomAnimator.setDuration(300);
        }
        scrollToBottomAnimator.setIntValues(getScrollY(), getHeight());
        scrollToBottomAnimator.start();
    }

    /**
     * Does nothing unless the second child (index 1, so at least two children are needed) is
     * visible.
     */
    public void scrollToBottom() {
        if (getChildAt(1).getVisibility() == View.VISIBLE) {
            if (currentPage == 1) {
                return;
            }
            // The page is marked before the running check, so repeated calls during this animation
            // return at the check above.
            currentPage = 1;
            if (scrollToBottomAnimator != null && scrollToBottomAnimator.isRunning()) {
                return;
            }
            // An opposite animation still running is cancelled, and the bottom animator is rebuilt
            // to start from the current scroll.
            if (scrollToTopAnimator != null && scrollToTopAnimator.isRunning()) {
                scrollToTopAnimator.cancel();
                animateToBottom(true);
            } else {
                animateToBottom(false);
            }
        }
    }
}
