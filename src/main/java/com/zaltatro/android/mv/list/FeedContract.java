package com.zaltatro.android.mv.list;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides a bottom bar (the multi-select bar of the lists) in and out by animating its height,
 * ending where the lists put it without animation: shown at its full height, or gone at height 0.
 */
public class FeedContract {
    private static final long DURATION_MS = 200L;

    /** Shows the bar, growing from its current height to height. */
    public static void showAnimated(final View bar, int height) {
        bar.setVisibility(View.VISIBLE);
        animateHeight(bar, currentHeight(bar), height, false);
    }

    /** Shrinks the bar to height 0 and then hides it. */
    public static void hideAnimated(final View bar) {
        animateHeight(bar, currentHeight(bar), 0, true);
    }

    private static int currentHeight(View bar) {
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        return params != null && params.height > 0 ? params.height : 0;
    }

    private static void animateHeight(final View bar, int from, final int to, final boolean goneAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = bar.getLayoutParams();
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    bar.setLayoutParams(params);
                }
                if (goneAtEnd && animation.getAnimatedFraction() >= 1f) {
                    bar.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
