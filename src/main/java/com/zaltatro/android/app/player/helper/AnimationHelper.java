package com.zaltatro.android.app.player.helper;

import android.animation.AnimatorSet;
import android.view.View;

/** Animation helpers of the player page's buttons. */
public class AnimationHelper {

    /**
     * Stops the set's animation if it runs and puts the view back in its resting state (full
     * size, not rotated, opaque), so that it shows again as it was laid out.
     */
    public static void cancelAnimation(AnimatorSet animatorSet, View view) {
        if (animatorSet != null && (animatorSet.isRunning() || animatorSet.isStarted())) {
            animatorSet.cancel();
        }
        if (view != null) {
            view.clearAnimation();
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotation(0f);
            view.setAlpha(1f);
        }
    }
}
