/*
 * Runs VisibilityHelper's show and hide transitions as a 300 ms vertical slide that decelerates
 * toward its end. The target is made visible when the slide starts and gets its final visibility
 * when it ends.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 帮助使用滑动动画进行展开和收起
 * 
 */
public class SlideAnimationHelper extends VisibilityHelper {

    protected Animation animation;

    @Override
    protected void playAnimation(final boolean show, float from, float to) {
        // Both Y values scale with the target's height. Showing (from 0, to 1) moves the target
        // from one height below its place up into it. Hiding (from 1, to 0) moves it from its
        // place down by one height.
        animation = new TranslateAnimation(0f, 0f, to * target.getHeight(),
                from * target.getHeight());
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setInterpolator(new DecelerateInterpolator());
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
