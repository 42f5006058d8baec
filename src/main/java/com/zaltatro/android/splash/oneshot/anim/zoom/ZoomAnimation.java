/*
 * Collapses the splash cover image into a target rectangle, then shrinks and fades it. A static
 * companion grows a target image out of the spot where the cover ended. startAnimation, after
 * bindViews, either starts the slide set directly or first runs an offset-closing phase whose end
 * starts it. The slide set's end starts buildFadeSet, and the fade set's end notifies the
 * listener. startZoomAnimation reads the wrapper padding and translation left by the slide set to
 * place the target image, plays the fade in reverse and calls AnimEndCallback on the main thread.
 */
package com.zaltatro.android.splash.oneshot.anim.zoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.anim.AnimateStrategy;
import com.zaltatro.android.splash.oneshot.anim.OneShotAnimView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

/**
 * (下移后缩小淡出动画)
 */
public class ZoomAnimation extends AnimateStrategy {

    private LinearLayout wrapper;
    private OneShotCropImageView cropImage;
    private ImageView coverImage;
    private OneShotController.OneShotCallback listener;
    private OneShotAnimView animView;
    protected Rect cropRect = new Rect();
    private final int stepCount = 1;
    /**
     * 700 ms for the slide phase; when the cover is not at its default position, the first phase
     * is a fraction of this.
     */
    private final long duration = 700;
    /**
     * 130 ms for the shrink-and-fade step, the same length startZoomAnimation hard-codes for its
     * reverse.
     */
    private final long fastDuration = 130;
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
        // Copied so the end values read by the slide animators cannot change if the caller later
        // mutates its Rect.
        this.cropRect = new Rect(rect);
        this.listener = listener;
        if (animView.isCoverAtDefault()) {
            // Default cover position: yOffset equals the screen height, so the slide starts from a
            // full-screen-sized image.
            buildSlideSet(screenHeight).setDuration(duration).start();
        } else {
            //计算动画所需时间
            int duration = (int) (1.0f * this.duration / (screenHeight - cropRect.height() / 2) * Math.abs(animView.getMakeTopMargin()));
            //先将展示窗口和资源窗口重叠显示
            ValueAnimator expandWindowBottom = ValueAnimator.ofInt(screenHeight
                    , screenHeight - Math.abs(animView.getMakeTopMargin()));
            // The first phase lasts 700 ms times the offset over (screenHeight minus half the crop
            // height); e.g. screenHeight 2000, crop height 400 and offset 360 give 700 / 1800 *
            // 360 = 140 ms. Here the top margin goes from minus the offset to 0 while the height
            // animator above shrinks the image by the same offset.
            ValueAnimator moveWindowTop = ValueAnimator.ofInt(-Math.abs(animView.getMakeTopMargin()), 0);
            expandWindowBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // Height is written into the existing params, so requestLayout is what makes
                    // the change take effect.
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
                    params.topMargin = value;
                    // setLayoutParams applies the new top margin and triggers a layout pass on
                    // each frame.
                    cropImage.setLayoutParams(params);
                }
            });
            AnimatorSet widgetExpandAndMoveUpSet = new AnimatorSet();
            widgetExpandAndMoveUpSet.setInterpolator(new LinearInterpolator());
            // The local duration shadows the 700 ms field here, so this phase uses the scaled
            // length.
            widgetExpandAndMoveUpSet.setDuration(duration);
            widgetExpandAndMoveUpSet.play(expandWindowBottom).with(moveWindowTop);

            widgetExpandAndMoveUpSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slide starts from the height this phase ended at (screenHeight minus the
                    // offset), so the image does not jump; ZoomAnimation.this.duration reaches the
                    // 700 ms field past the local variable.
                    super.onAnimationEnd(animation);
                    //动画完成后，将展示窗口一直下移并进行焦点缩放
                    buildSlideSet(screenHeight - Math.abs(animView.getMakeTopMargin())).setDuration(ZoomAnimation.this.duration).start();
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
     * Returns an unstarted linear set in which the crop image's width goes from screenWidth to
     * cropRect's width, its height follows width times a ratio, and the wrapper moves to
     * cropRect's left and top; its end chains into buildFadeSet.
     */
    private AnimatorSet buildSlideSet(int yOffset) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(screenWidth, cropRect.width());
        // The start ratio yOffset / screenWidth makes the first height equal yOffset, and the end
        // ratio is cropRect's height over width. E.g. screenWidth 1000 and yOffset 2000 start at
        // 2.0 (height 2000); a 400 x 300 rect ends at 0.75, i.e. 400 * 0.75 = 300.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(yOffset * 1.0f / screenWidth
                , cropRect.height() * 1.0f / cropRect.width());
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(wrapper, "translationX"
                , 0, cropRect.left);
        ValueAnimator slideDown = ValueAnimator.ofInt(0, cropRect.top);
        slideDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Vertical movement is stored as wrapper top padding; startZoomAnimation later
                // reads this value back as a Y offset.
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
                // Uses the width currently in the layout params, which widthAnimator updates in
                // the same frames, so the height tracks the shrinking width.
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
                // The fade starts only after the image has reached cropRect, using the 130 ms
                // fastDuration.
                buildFadeSet().setDuration(fastDuration).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        return cropAndMove;
    }


    /**
     * 缩小消失
     */
    private AnimatorSet buildFadeSet() {
        // Scales the crop image to 60% on both axes and lowers alpha to 0.3 together, linearly;
        // the caller sets the duration. startZoomAnimation starts its target image from these same
        // values.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(cropImage, "scaleX"
                , 1, 0.6f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cropImage, "scaleY"
                , 1, 0.6f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(cropImage, "alpha"
                , 1, 0.3f);

        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.play(scaleXAnimator).with(scaleYAnimator).with(fade);
        fadeSet.setInterpolator(new LinearInterpolator());
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // onSplashSkipped is posted to the main looper, but onAnimFinished below is called
                // directly. When this callback runs on the main thread, onAnimFinished therefore
                // happens before onSplashSkipped.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashSkipped(windowManager, animView);
                    }
                });

                listener.onAnimFinished(windowManager, animView);
            }
        });
        return fadeSet;
    }

    /**
     * 目标图放大显示
     */
    public static void startZoomAnimation(final WindowManager windowManager, final OneShotAnimView animView
            , Bitmap bitmap, final AnimEndCallback callback) {
        // Expects animView's cover wrapper to still hold the padding and translation left by the
        // slide set, so the target image can take the cover's size and place.
        final ImageView coverIv = animView.getCoverIv();
        final ImageView targetIv = animView.getTargetIv();
        //同步大小
        copySize(coverIv, targetIv);
        // Runs after the size copy and before the translations so that the target image is offset
        // by the translations alone.
        centerInParent(targetIv);
        //同步焦点塌缩后的偏移位置
        targetIv.setTranslationY(animView.getCoverWraper().getPaddingTop());
        // The wrapper's top padding (cropRect.top after the slide) becomes the Y translation, and
        // its X translation (cropRect.left) is copied. This offsets the target by the same amounts
        // the cover was moved.
        targetIv.setTranslationX(animView.getCoverWraper().getTranslationX());
        // The cover is hidden before the target is shown, so the two images are never visible at
        // once.
        coverIv.setVisibility(View.INVISIBLE);
        targetIv.setImageBitmap(bitmap);
        targetIv.setVisibility(View.VISIBLE);
        // Starts at the 0.6 scale and 0.3 alpha where buildFadeSet ends, and grows back to full
        // size and opacity.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetIv, "scaleX"
                , 0.6f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetIv, "scaleY"
                , 0.6f, 1);
        ObjectAnimator fade = ObjectAnimator.ofFloat(targetIv, "alpha"
                , 0.3f, 1);

        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.play(scaleXAnimator).with(scaleYAnimator).with(fade);
        fadeSet.setInterpolator(new LinearInterpolator());
        // 130 ms matches fastDuration, so the grow-in takes as long as the fade-out it mirrors.
        fadeSet.setDuration(130);
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                DebugLog.log("WidgetAnimateStategyImpl", "onAnimationEnd");
                // onFinished is posted to the main looper, so the callback runs on the main thread
                // after this end callback.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            }
        });
        fadeSet.start();
    }

    /**
     * Sets CENTER_IN_PARENT with subject 0; RelativeLayout treats 0 as the rule being off (TRUE is
     * -1), so the view is not centered and its translations decide its position. Params of any
     * other type are left as they are.
     */
    private static void centerInParent(ImageView widgetImg) {
        ViewGroup.LayoutParams lp = widgetImg.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        }
    }

    /**
     * Copies only the layout-param height and width, not margins, scale or translation, and does
     * not request a layout itself.
     */
    private static void copySize(ImageView srcImg, ImageView targetImg) {
        targetImg.getLayoutParams().height = srcImg.getLayoutParams().height;
        targetImg.getLayoutParams().width = srcImg.getLayoutParams().width;
    }


    /**
     * Receives onFinished on the main looper once the grow-and-fade-in set of startZoomAnimation
     * ends.
     */
    public interface AnimEndCallback {
        void onFinished();
    }
}
