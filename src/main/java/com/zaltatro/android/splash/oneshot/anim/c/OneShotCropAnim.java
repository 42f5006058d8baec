/*
 * Plays a splash exit in up to three stages. First, unless the cover is at its default position,
 * the crop image view shortens while its top margin closes. Next, it shrinks from full screen to a
 * box half the size of a target rect, centred on that rect, while the content layout moves toward
 * it. Last, a separate zoom image placed on the same box scales up to twice that size. Each stage
 * starts the next from its onAnimationEnd listener, and all of them read the rect copy and
 * callback stored by startAnimation. bindViews must run first, because every stage uses the views
 * it stores.
 */
package com.zaltatro.android.splash.oneshot.anim.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.anim.AnimateStrategy;
import com.zaltatro.android.splash.oneshot.anim.OneShotAnimView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public class OneShotCropAnim extends AnimateStrategy {
    /**
     * Replaced by a copy of the caller's rect in startAnimation, so later changes to the caller's
     * object cannot move the target mid-animation.
     */
    protected Rect rect = new Rect();
    private final long expandDuration = 700;
    private final long scaleDuration = 434;
    private final long fadeDuration = 334;
    private final long shrinkDuration = 468;
    private final long moveDuration = 234;
    private final int initialState = 1;
    private LinearLayout contentLayout;
    private OneShotCropImageView cropImageView;
    private ImageView zoomImageView;
    private OneShotController.OneShotCallback listener;
    private OneShotAnimView animView;

    @Override
    public void bindViews(OneShotAnimView oneShotAnimView, LinearLayout linearLayout, OneShotCropImageView oneShotCropImageView, ImageView imageView) {
        this.animView = oneShotAnimView;
        this.contentLayout = linearLayout;
        this.cropImageView = oneShotCropImageView;
        this.zoomImageView = imageView;
    }

    @Override
    public void startAnimation(Rect rect, ImageView imageView, OneShotController.OneShotCallback oneShotCallback) {
        this.rect = new Rect(rect);
        this.listener = oneShotCallback;
        // When the cover is at its default position, the margin stage is skipped and the shrink
        // starts from the full screen height.
        if (this.animView.isCoverAtDefault()) {
            buildCropAnimator(this.screenHeight).setDuration(700L).start();
            return;
        }
        // f is screen height minus half the rect height, since the division binds to the height
        // alone. Example: screen 2000, rect height 400 and margin 300 give f = 1800 and abs2 = 700
        // / 1800 * 300 = 116 ms.
        float f = this.screenHeight - this.rect.height() * 1.0f / 2.0f;
        float abs = this.screenHeight - Math.abs(this.animView.getMakeTopMargin());
        // Scale the 700ms duration by the portion of the distance covered by the top margin
        int abs2 = (int) (700.0f / f * Math.abs(this.animView.getMakeTopMargin()));
        // Height runs from 2000 to 1700 while the margin runs from -300 to 0, over the same
        // duration with a linear interpolator. Their sum, the view's bottom edge, stays at 1700
        // throughout.
        ValueAnimator ofInt = ValueAnimator.ofInt(this.screenHeight, (int) abs);
        ValueAnimator ofInt2 = ValueAnimator.ofInt(-Math.abs(this.animView.getMakeTopMargin()), 0);
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                OneShotCropAnim.this.cropImageView.getLayoutParams().height = intValue;
                OneShotCropAnim.this.cropImageView.requestLayout();
            }
        });
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // The cast requires the crop view's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) OneShotCropAnim.this.cropImageView.getLayoutParams();
                layoutParams.topMargin = intValue;
                OneShotCropAnim.this.cropImageView.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(abs2);
        animatorSet.play(ofInt).with(ofInt2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The shrink starts from the height reached here, so the ratio animator's first
                // value matches the view's current size and the first frame does not jump.
                OneShotCropAnim.this.buildCropAnimator(OneShotCropAnim.this.screenHeight - Math.abs(OneShotCropAnim.this.animView.getMakeTopMargin())).setDuration(700L).start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        animatorSet.start();
    }

    /**
     * i is the crop view's current height and only sets the starting ratio. The final width is
     * half the rect's width, and the final ratio is the rect's height over its width, so the box
     * ends at half the rect's size.
     */
    private AnimatorSet buildCropAnimator(int i) {
        ValueAnimator ofInt = ValueAnimator.ofInt(this.screenWidth, this.rect.width() / 2);
        // Height is width times this ratio. It starts at i / screenWidth so the first frame keeps
        // height i, and it ends at the rect's aspect ratio, leaving a box of half the rect's size.
        ValueAnimator ofFloat = ValueAnimator.ofFloat((i * 1.0f) / this.screenWidth, (this.rect.height() * 1.0f) / this.rect.width());
        // Offsetting the content by a quarter of the rect past its left and top edges centres the
        // half-size box on the rect. For example, a 400x600 rect at (100, 200) gives a 200x300 box
        // at (200, 350), sharing the rect's centre (300, 500).
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.contentLayout, "translationX", 0.0f, this.rect.left + (this.rect.width() * 0.25f));
        ValueAnimator ofInt2 = ValueAnimator.ofInt(0, (int) (this.rect.top + (this.rect.height() * 0.25f)));
        ofInt2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                OneShotCropAnim.this.contentLayout.setPadding(0, intValue, 0, 0);
            }
        });
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                OneShotCropAnim.this.cropImageView.getLayoutParams().width = intValue;
                OneShotCropAnim.this.cropImageView.requestLayout();
            }
        });
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Height is derived from whatever width the layout params hold when this listener
                // runs, so it tracks the width animator rather than having its own pixel range.
                OneShotCropAnim.this.cropImageView.getLayoutParams().height = (int) (OneShotCropAnim.this.cropImageView.getLayoutParams().width * floatValue);
                OneShotCropAnim.this.cropImageView.requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofInt).with(ofFloat).with(ofFloat2).with(ofInt2);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                OneShotCropAnim.this.buildLogoAnimator().setDuration(434L).start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        return animatorSet;
    }

    private AnimatorSet buildLogoAnimator() {
        // Scaling from 1 to 2 about the view's default centre pivot grows the half-size box to the
        // rect's full size on the same centre. The overshoot interpolator briefly passes 2 before
        // settling.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.zoomImageView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.zoomImageView, "scaleY", 1.0f, 2.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ofFloat).with(ofFloat2);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Posting to the main looper runs the callback on the main thread in a later
                // message rather than inside this end callback. The window manager and anim view
                // are passed to the callback.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OneShotCropAnim.this.listener.onSplashSkipped(OneShotCropAnim.this.windowManager, OneShotCropAnim.this.animView);
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                OneShotCropAnim.this.zoomImageView.setVisibility(View.VISIBLE);
                // The cast requires the zoom view's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) OneShotCropAnim.this.zoomImageView.getLayoutParams();
                // Rule 13 is RelativeLayout.CENTER_IN_PARENT. removeRule exists only from API 17,
                // so older versions clear the rule by adding it with a 0 anchor. Without
                // centering, the margins set below decide the view's position.
                if (Build.VERSION.SDK_INT >= 17) {
                    layoutParams.removeRule(13);
                } else {
                    layoutParams.addRule(13, 0);
                }
                // Size and margins copy the crop box's final geometry, so hiding the crop view
                // right after this swap shows no jump on screen.
                layoutParams.width = OneShotCropAnim.this.rect.width() / 2;
                layoutParams.height = OneShotCropAnim.this.rect.height() / 2;
                layoutParams.setMargins((int) (OneShotCropAnim.this.rect.left + (OneShotCropAnim.this.rect.width() * 0.25f)), (int) (OneShotCropAnim.this.rect.top + (OneShotCropAnim.this.rect.height() * 0.25f)), 0, 0);
                OneShotCropAnim.this.zoomImageView.setLayoutParams(layoutParams);
                OneShotCropAnim.this.cropImageView.setVisibility(View.GONE);
            }
        });
        return animatorSet;
    }
}
