package com.zaltatro.fanxing.shortvideo.helper;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

/** Animation helpers of the short-video pages. */
public class ShortVideoAnimatorHelper {

    /** An animator listener for those that only act on some of the events (usually the end). */
    public static class AnimatorEndListener extends AnimatorListenerAdapter {
    }

    /** A view-animation listener for those that only act when the animation ends. */
    public abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Stops the view's running view animation and property animation, leaving it where it is. */
    public static void cancelAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.animate().cancel();
    }
}
