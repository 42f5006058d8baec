package com.zaltatro.android.app.player.widget;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

/**
 * Clips a player button's drawing to the inside of its padding (so that a badge beside the icon
 * stays clear of it), or lifts the clip. With a transition the edge slides there in 200 ms.
 */
public class ClipHelper {

    private static final long TRANSITION_MS = 200;

    private final View view;
    private boolean clipped;
    private ValueAnimator animator;

    public ClipHelper(View view) {
        this.view = view;
    }

    public void setClip(boolean needClip, boolean transition) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (clipped == needClip) {
            return;
        }
        clipped = needClip;
        if (!transition || view.getWidth() == 0) {
            view.setClipBounds(needClip ? paddedBounds(1f) : null);
            return;
        }
        animator = ValueAnimator.ofFloat(needClip ? 0f : 1f, needClip ? 1f : 0f);
        animator.setDuration(TRANSITION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                view.setClipBounds(clipped || fraction > 0f ? paddedBounds(fraction) : null);
            }
        });
        animator.start();
    }

    /** The view's bounds moved in by the given share of its padding on each side. */
    private Rect paddedBounds(float fraction) {
        return new Rect(Math.round(view.getPaddingLeft() * fraction),
                Math.round(view.getPaddingTop() * fraction),
                view.getWidth() - Math.round(view.getPaddingRight() * fraction),
                view.getHeight() - Math.round(view.getPaddingBottom() * fraction));
    }
}
