package com.zaltatro.android.app.player.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Animations of the player's small buttons. */
public class MvManager {

    /**
     * Pops the view in, growing it from nothing to full size; the set holds the animation, built
     * on first use and restarted on each later call.
     */
    public static void playAnimation(AnimatorSet animatorSet, View view) {
        if (animatorSet == null || view == null) {
            return;
        }
        animatorSet.cancel();
        if (animatorSet.getChildAnimations().isEmpty()) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f));
            animatorSet.setDuration(300);
        }
        animatorSet.start();
    }
}
