/*
 * Runs VisibilityHelper's show and hide transitions as a 300 ms alpha fade that plays once. The
 * target is made visible when the fade starts, so a fade-out is seen too, and gets its final
 * visibility when it ends.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 使用透明渐变动画来进行展开和收起的helper
 * 
 */
public class FadeAnimationHelper extends VisibilityHelper {

    protected Animation animation;

    @Override
    protected void playAnimation(final boolean show, float from, float to) {
        animation = new AlphaAnimation(from, to);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                showTarget();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end a shown target stays visible and a hidden one goes GONE.
                if (show) {
                    showTarget();
                } else {
                    hideTarget();
                }
            }
        });
        target.startAnimation(animation);
    }

}
