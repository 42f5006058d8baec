/*
 * Animates the splash cover image collapsing from full screen size into the rectangle passed to
 * startAnimation, then reports the splash as skipped. bindViews must run first, because
 * startAnimation and buildSlideSet change those views through layout params, padding and
 * translation. If the cover is at its default position, one slide set shrinks the image straight
 * from full screen to the rectangle. Otherwise a shorter phase first shrinks and shifts the image
 * by the getMakeTopMargin offset, and its end listener starts the same slide set from the height
 * that phase left. The rectangle and listener are kept in fields because the end callbacks read
 * them.
 */
package com.zaltatro.android.splash.oneshot.anim.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.anim.AnimateStrategy;
import com.zaltatro.android.splash.oneshot.anim.OneShotAnimView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * (下移动画)
 */
public class CropExpandAnimation extends AnimateStrategy {

    private LinearLayout wrapper;
    private OneShotCropImageView cropImage;
    private ImageView coverImage;
    private OneShotController.OneShotCallback listener;
    private OneShotAnimView animView;
    /**
     * Copy of the final rectangle; its width, height, left and top are the end values of the four
     * animators in buildSlideSet.
     */
    protected Rect cropRect = new Rect();
    private final int stepCount = 1;
    /**
     * Length in milliseconds of the slide phase in both branches; the first phase's length is
     * scaled down from it.
     */
    private final long duration = 700;
    private final long fastDuration = 434;
    private final long shortDuration = 334;
    private final long mediumDuration = 468;
    private final long quickDuration = 234;

    @Override
    public void bindViews(OneShotAnimView animView, LinearLayout wrapper, OneShotCropImageView cropImage, ImageView coverImage) {
        this.animView = animView;
        this.wrapper = wrapper;
        this.cropImage = cropImage;
        this.coverImage = coverImage;
    }

    /**
     * @param rect      最终布局
     */
    @Override
    public void startAnimation(final Rect rect, ImageView imageView, final OneShotController.OneShotCallback listener) {
        // Copied so that later changes to the caller's Rect do not move the end values the
        // animators read.
        this.cropRect = new Rect(rect);
        this.listener = listener;
        if (animView.isCoverAtDefault()) {
            // Passing the full screen height as yOffset makes the image start exactly as tall as
            // the screen.
            buildSlideSet(screenHeight).setDuration(duration).start();
        } else {
            //计算动画所需时间
            int duration = (int) (1.0f * this.duration / (screenHeight - cropRect.height() / 2) * Math.abs(animView.getMakeTopMargin()));
            //先将展示窗口和资源窗口重叠显示
            ValueAnimator expandWindowBottom = ValueAnimator.ofInt(screenHeight
                    , screenHeight - Math.abs(animView.getMakeTopMargin()));
            // The first phase lasts 700 ms scaled by the offset over (screenHeight minus half the
            // crop height); e.g. screenHeight 2000, crop height 400 and offset 360 give 700 / 1800
            // * 360 = 140 ms. Over that time the height animator above shrinks the image from
            // screenHeight by the offset while this one raises its top margin from minus the
            // offset to 0.
            ValueAnimator moveWindowTop = ValueAnimator.ofInt(-Math.abs(animView.getMakeTopMargin()), 0);
            expandWindowBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // The params object is changed in place, so requestLayout is needed for the
                    // new height to apply.
                    cropImage.getLayoutParams().height = value;
                    cropImage.requestLayout();
                }
            });
            moveWindowTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cropImage
                            .getLayoutParams();
                    // Writing topMargin and calling setLayoutParams re-lays out the image at the
                    // new offset on every frame.
                    params.topMargin = value;
                    cropImage.setLayoutParams(params);
                }
            });
            AnimatorSet widgetExpandAndMoveUpSet = new AnimatorSet();
            widgetExpandAndMoveUpSet.setInterpolator(new LinearInterpolator());
            // This is the scaled local duration, which shadows the 700 ms field inside this
            // branch.
            widgetExpandAndMoveUpSet.setDuration(duration);
            widgetExpandAndMoveUpSet.play(expandWindowBottom).with(moveWindowTop);

            widgetExpandAndMoveUpSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Starts the slide from the height this phase ended at (screenHeight minus the
                    // offset), and uses CropExpandAnimation.this.duration to reach the 700 ms
                    // field past the local variable.
                    super.onAnimationEnd(animation);
                    //动画完成后，将展示窗口一直下移并进行焦点缩放
                    buildSlideSet(screenHeight - Math.abs(animView.getMakeTopMargin())).setDuration(CropExpandAnimation.this.duration).start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            widgetExpandAndMoveUpSet.start();
        }
    }

    /**
     * Builds but does not start a linear set that shrinks the crop image from screenWidth wide and
     * yOffset tall to cropRect's size while moving the wrapper to cropRect's left and top; callers
     * set the duration and start it.
     */
    private AnimatorSet buildSlideSet(int yOffset) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(screenWidth, cropRect.width());
        // Height is driven as a ratio of the current width, so a start ratio of yOffset /
        // screenWidth makes the first height equal yOffset. E.g. screenWidth 1000 and yOffset 2000
        // give 2.0 and a height of 2000; for a 400 x 300 rect the ratio ends at 0.75, so the
        // height ends at 400 * 0.75 = 300.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(yOffset * 1.0f / screenWidth
                , cropRect.height() * 1.0f / cropRect.width());
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(wrapper, "translationX"
                , 0, cropRect.left);
        ValueAnimator slideDown = ValueAnimator.ofInt(0, cropRect.top);
        slideDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The downward move is made by padding the wrapper's top, not by translating it.
                wrapper.setPadding(0, value, 0, 0);
            }
        });

        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                cropImage.getLayoutParams().width = value;
                cropImage.requestLayout();
            }
        });
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                // Reads the width from the layout params, which widthAnimator updates in the same
                // frames, so the height follows the shrinking width.
                cropImage.getLayoutParams().height = (int) (cropImage.getLayoutParams().width * scale);
                cropImage.requestLayout();
            }
        });
        AnimatorSet cropAndMove = new AnimatorSet();
        cropAndMove.play(widthAnimator).with(scaleAnimator).with(slideAnimator).with(slideDown);
        cropAndMove.setInterpolator(new LinearInterpolator());
        //完成动画后的监听动作
        cropAndMove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Posts the callback to the main looper, so onSplashSkipped runs on the main
                // thread as a separate message.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashSkipped(windowManager, animView);
                    }
                });
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        return cropAndMove;
    }
}
