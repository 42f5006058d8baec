/*
 * Plays one shared entrance animation on a PlayerImageLayout through a lazily created singleton.
 * playAnimation drives a ValueAnimator from 0 to 1. Each update moves the layout from offsetPx
 * below its place at scaleFactor size up to no offset and full size, while resetLayout sets those
 * properties back at once. A running animator is cancelled before a new one starts, and the
 * animating flag is raised before start and dropped on end or cancel.
 */
package com.zaltatro.android.app.player.toppop;

import android.animation.ValueAnimator;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.common.utils.DisplayUtil;

public class PlayerImageAnimator {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile PlayerImageAnimator instance;
    private ValueAnimator animator = null;

    /**
     * Both dp values are turned into pixels once, when the singleton is built, using the
     * application context.
     */
    private final int marginPx = DisplayUtil.dp2px(KGApplication.getContext(), 18.0F);
    private final int offsetPx = DisplayUtil.dp2px(KGApplication.getContext(), 50.0F);

    private final float scaleFactor = 0.95f;
    private final long animDuration = 400;

    private boolean animating = false;
    /**
     * Stays -1 here; getMarginPx uses it only when it is above zero, and otherwise falls back to
     * marginPx.
     */
    private int customMarginPx = -1;

    private PlayerImageAnimator() {
    }

    public static PlayerImageAnimator getInstance() {
        if (instance == null) {
            synchronized (PlayerImageAnimator.class) {
                if (instance == null) {
                    instance = new PlayerImageAnimator();
                }
            }
        }
        return instance;
    }

    public static void resetLayout(PlayerImageLayout imageLayout) {
        imageLayout.setTranslationY(0);
        imageLayout.setScaleX(1);
        imageLayout.setScaleY(1);
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getMarginPx() {
        if (customMarginPx > 0) {
            return customMarginPx;
        }
        return marginPx;
    }

    /**
     * The album image comes to its new level: it starts offsetPx lower and at scaleFactor, and
     * settles back to its place and full size within animDuration. A run still going is cancelled.
     */
    public void playAnimation(final PlayerImageLayout imageLayout) {
        if (imageLayout == null) {
            return;
        }
        // Cancelling first keeps two animators from writing translation and scale to the same
        // layout at once.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // With scaleFactor 0.95 and progress 0.5, scale is 0.975 and translationY is half
                // of offsetPx; at progress 1 both reach full size and no offset.
                float scale = scaleFactor + (1f - scaleFactor) * progress;
                imageLayout.setTranslationY(offsetPx * (1f - progress));
                imageLayout.setScaleX(scale);
                imageLayout.setScaleY(scale);
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                animating = false;
                // The field is cleared only if it still holds this animator, so a newer run's
                // reference is kept.
                if (animator == animation) {
                    animator = null;
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                animating = false;
            }
        });
        animating = true;
        animator.start();
    }
}
