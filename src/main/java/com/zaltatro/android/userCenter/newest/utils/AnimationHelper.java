/*
 * Plays a two-stage attention animation: after a delay one view rocks about its bottom edge, and
 * when that ends a second view's height swells and falls back. A Runnable posted on the first view
 * keeps it in a field, starts the rotation, and starts the height animation from the rotation's
 * end listener, so the stages run one after the other.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.zaltatro.common.R;

public class AnimationHelper {
    /*摇一摇动画*/
    public static void playShakeAnimation(View view, final View viewHeight, long totalTime) {
        // totalTime is only the post delay; the animations then take a further 1000 ms and 2500
        // ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The pivot is read after the delay, when the view has a measured height. Placing
                // it at the bottom edge makes the view swing 18 degrees each way.
                target.setPivotY(target.getMeasuredHeight());
                ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation",
                        0f, -18f, 0f, 18f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateHeight();
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(1000).start();
            }
            View target = view;

            private void animateHeight() {
                // The values go from 0 up to the 14dp dimension and back to 0, so an interpolated
                // fraction of 0.5 means full height.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(0,
                        (int) target.getContext().getResources().getDimension(R.dimen.common_14dp), 0);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int height = (int) valueAnimator.getAnimatedValue();
                        // viewHeight must already have layout params; its height is rewritten on
                        // each frame and applied by requestLayout.
                        ViewGroup.LayoutParams lp = viewHeight.getLayoutParams();
                        lp.height = height;
                        viewHeight.requestLayout();
                    }
                });
                heightAnimator.setInterpolator(new TimeInterpolator() {

                    final float lowThreshold = 0.2f;
                    final float highThreshold = 0.8f;
                    final float midValue = 0.5f;
                    final float slope = 2.5f;

                    @Override
                    public float getInterpolation(float x) {
                        // Over 2500 ms the fraction rises to 0.5 in the first 500 ms (x = 0.1
                        // gives 0.25, half the height), holds for 1500 ms, then reaches 1.0,
                        // height 0, at the end.
                        if (x <= lowThreshold) {
                            return slope * x;
                        } else if (x >= highThreshold) {
                            return midValue + slope * (x - highThreshold);
                        } else {
                            return midValue;
                        }
                    }
                });
                heightAnimator.setDuration(2500).start();
            }
        }, totalTime);
    }
}
