/*
 * Loops the view through hide and show animations until cancelled. Hiding slides it down by 30dp
 * while it fades out. It then jumps the same distance above its resting place and slides back in
 * while fading in, and after a 300 ms pause it hides again. hide() starts the cycle through
 * startHide(), whose two 900 ms sets chain into each other from their end listeners. The shared
 * cancelled flag breaks that chain, and cancelAnimators() also puts the view back at rest,
 * including on detach.
 */
package com.zaltatro.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.base.interpolator.SlideInInterpolator;
import com.zaltatro.common.base.interpolator.SlideOutInterpolator;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 动效：显示一段时间-->Y轴向下偏移+隐藏-->从上方显示-->隐藏...
 *
 */
public class KGNavigationLocalImageView extends KGTransImageView {

    /**
     * Set by startHide() and both start listeners; cleared when the show set ends or on cancel, so
     * hide() ignores repeat calls during a cycle.
     */
    private boolean animating;  //动画中的状态
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    /**
     * Travel distance in pixels for both slides: down to +hideOffset when hiding, up from
     * -hideOffset when showing.
     */
    private int hideOffset = DisplayUtils.dpToPx(30f);
    /**
     * Read by both end listeners: once true, the hide end no longer starts the show, and the show
     * end resets the view instead of hiding again.
     */
    private boolean cancelled;

    public KGNavigationLocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGNavigationLocalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each set is built on first use only and then reused; the listeners added here form the
     * hide-to-show-to-hide chain.
     */
    private void initAnimators() {
        if(hideAnimator==null){
            hideAnimator = new AnimatorSet();
            ObjectAnimator transLation = ObjectAnimator.ofFloat(KGNavigationLocalImageView.this, "translationY", 0f, hideOffset);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(KGNavigationLocalImageView.this, "alpha", 1.0f, 0.0f);
            hideAnimator.playTogether(transLation,alpha);
            hideAnimator.setDuration(900);
            hideAnimator.setInterpolator(new SlideOutInterpolator());
        }
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled){
                    // 移到上方，再从上方显示
                    setTranslationY(-hideOffset);
                    // Avoids restarting the show set while it is already running.
                    if(showAnimator != null && !showAnimator.isRunning()){
                        showAnimator.start();
                    }
                }
            }
        });

        if(showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator transLation = ObjectAnimator.ofFloat(KGNavigationLocalImageView.this, "translationY", -hideOffset, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(KGNavigationLocalImageView.this, "alpha", 0.0f, 1.0f);
            showAnimator.playTogether(transLation,alpha);
            showAnimator.setDuration(900);
            showAnimator.setInterpolator(new SlideInInterpolator());
        }
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Stopped during the show phase: return to zero offset and full alpha.
                if(cancelled) {
                    resetTransform();
                } else {
                    if (hideAnimator != null && !hideAnimator.isRunning()){
                        //显示后等一定时间再消失
                        hideAnimator.setStartDelay(300);
                        hideAnimator.start();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain so animations do not keep restarting on a detached view.
        cancelAnimators();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void hide(){
        if(isAnimating()){
            return;
        }
        startHide();
    }

    private void startHide() {
        // Clears an earlier cancel so the end listeners chain again; setting animating now makes
        // an immediate second hide() return early.
        cancelled = false;
        animating = true;
        resetTransform();
        initAnimators();
        //先消失;
        hideAnimator.start();
    }
    public void cancelAnimators(){
        // Listeners are removed before cancel(), which would otherwise call onAnimationEnd and
        // start the other set.
        cancelled = true;
        if(showAnimator != null){
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        animating = false;
        // Leaves the view visible and in place, whatever phase it was stopped in.
        resetTransform();
    }

    private void resetTransform(){
        setTranslationY(0f);
        setAlpha(1f);
    }
}
