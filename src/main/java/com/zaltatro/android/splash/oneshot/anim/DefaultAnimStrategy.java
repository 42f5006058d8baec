/*
 * Shrinks the full-screen cover into the middle half of the target rectangle, pops the foreground
 * image in by scaling it, and then reports completion on the main thread. startAnimation chooses
 * the path: if the cover is still full screen it shrinks at once; if OneShotAnimView has moved the
 * cover to the top, it first removes the negative top margin and the extra height, and only then
 * shrinks from the reduced height. Each stage starts the next one from its onAnimationEnd, so
 * bindViews must run first, and the bound views and coverRect are shared by the whole chain.
 */
package com.zaltatro.android.splash.oneshot.anim;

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

import com.zaltatro.android.splash.oneshot.OneShotCropImageView;
import com.zaltatro.android.splash.oneshot.OneShotController.OneShotCallback;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public class DefaultAnimStrategy extends AnimateStrategy {

    private final int stepCount;
    /**最慢时长**/
    private final long shortDuration ;
    private final long mediumDuration ;
    private final long quickDuration ;
    private final long longDuration ;
    /**短时长**/
    private final long minDuration ;

    private OneShotAnimView animView;
    //启动广告的前景图Rect
    protected Rect coverRect = new Rect();
    //动画结束时的回调
    private OneShotCallback listener;
    //启动页背景的容器
    private LinearLayout coverWrapper;
    //启动页的背景图
    private OneShotCropImageView coverImage;
    //启动页前景图
    private ImageView targetImage;

    /**
     * Durations are in milliseconds; shortDuration times the shrink and sets the scale for the
     * collapse timing, and mediumDuration times the foreground pop.
     */
    public DefaultAnimStrategy() {
        stepCount = 1;
        shortDuration = 700;
        mediumDuration = 434;
        quickDuration = 334;
        longDuration = 468;
        minDuration = 234;
    }

    @Override
    public void bindViews(OneShotAnimView animView, LinearLayout coverWrapper, OneShotCropImageView coverImage, ImageView targetImage) {
        this.animView = animView;
        this.coverWrapper = coverWrapper;
        this.coverImage = coverImage;
        this.targetImage = targetImage;
    }

    @Override
    public void startAnimation(final Rect coverRect, ImageView childBk, final OneShotCallback listener) {
        // Copied because the listeners read it after this method returns, so later changes to the
        // caller's Rect must not shift the end positions.
        this.coverRect = new Rect(coverRect);
        this.listener =listener;
        //默认状态下
        if (animView.isCoverAtDefault()) {
            // The cover is still full height here, so the shrink starts from screenHeight.
            AnimatorSet defaultAnimator = createExpandAnimator(screenHeight);
            defaultAnimator.setDuration(shortDuration).start();
        }
        //封面在顶部时
        else {
            //时长
            int useTime = (int) ((shortDuration / (screenHeight - 1.0f * coverRect.height() / 2)) * Math.abs(animView.getMakeTopMargin()));
            // Height drops by the margin while the margin rises to 0, so the bottom edge stays at
            // screenHeight - margin and only the top slides down.
            ValueAnimator clearBottomHeightAnimator = ValueAnimator.ofInt(screenHeight, screenHeight - Math.abs(animView.getMakeTopMargin()));
            ValueAnimator clearBoottomMarginAnimator = ValueAnimator.ofInt(-Math.abs(animView.getMakeTopMargin()), 0);
            //清除多余的高度，准备进行动画顶部移动
            clearBottomHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int height = (int) valueAnimator.getAnimatedValue();
                    // Changes the live params object in place; requestLayout is what applies the
                    // new height.
                    coverImage.getLayoutParams().height = height;
                    coverImage.requestLayout();
                }
            });
            //清除顶部的外边距
            clearBoottomMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int topMargin = (int) valueAnimator.getAnimatedValue();
                    // The cast assumes coverImage's parent is a LinearLayout, as moveCoverToTop
                    // also does.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
                    lp.topMargin = topMargin;
                    coverImage.setLayoutParams(lp);
                }
            });
            // Both animators run together over useTime; the set's interpolator and duration
            // override those of its children.
            AnimatorSet top2BottomAnimator = new AnimatorSet();
            top2BottomAnimator.setInterpolator(new LinearInterpolator());
            top2BottomAnimator.setDuration(useTime);
            top2BottomAnimator.play(clearBottomHeightAnimator).with(clearBoottomMarginAnimator);
            top2BottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The shrink starts from the height left after the collapse, e.g. 2000 - 90 =
                    // 1910.
                    AnimatorSet defaultAnimator = createExpandAnimator(screenHeight - Math.abs(animView.getMakeTopMargin()));
                    defaultAnimator.setDuration(shortDuration).start();
                }
            });

            top2BottomAnimator.start();
        }
    }


    /**创建封面缩放动画，将封面从全屏缩放并移动到目标区域
     * @param realHeight ：动画开始时封面的高度
     * @return 缩放并移动封面的动画集合
     */
    private AnimatorSet createExpandAnimator(final int realHeight){
        //改变宽度，从屏幕宽度变为目标区域宽度的一半
        ValueAnimator expandWidthAnimator = ValueAnimator.ofInt(screenWidth, coverRect.width() / 2);
        //高度按与宽度的比例变化
        ValueAnimator expandHeightAnimator = ValueAnimator.ofFloat(1.0f * realHeight / screenWidth, 1.0f * coverRect.height() / coverRect.width());
        //图片移动到实际位置上来
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(coverWrapper, "translationX", 0, coverRect.left + coverRect.width() * 0.25f);
        //通过paddingTop在竖直方向对齐
        ValueAnimator expandTranslationYAnimator =ValueAnimator.ofInt(0,(int)(coverRect.top+coverRect.height()*0.25f));

        // Vertical movement uses padding on coverWrapper rather than translationY, so the cover's
        // layout moves; it ends at top plus a quarter of the rect height, where the foreground
        // image is placed later.
        expandTranslationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator){
                int paddingTop = (int) valueAnimator.getAnimatedValue();
                coverWrapper.setPadding(0, paddingTop, 0, 0);
            }
        });

        //改变图片宽度
        expandWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (int) valueAnimator.getAnimatedValue();
                coverImage.getLayoutParams().width = width;
                coverImage.requestLayout();
            }
        });

        //改变图片高度
        expandHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Height is worked out each frame as the current width times a ratio that goes
                // from realHeight/screenWidth to the rect's aspect ratio. E.g. screenWidth 1080,
                // realHeight 1920 and a 400x300 rect: the ratio goes 1.78 to 0.75 and the width
                // 1080 to 200, so the height goes 1920 to 150, half the rect.
                float heightPercent = (float) valueAnimator.getAnimatedValue();
                coverImage.getLayoutParams().height = (int) (coverImage.getLayoutParams().width * heightPercent);
                coverImage.requestLayout();
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        // The four animators run together; the caller sets the duration.
        animSet.play(expandWidthAnimator).with(expandHeightAnimator).with(translationXAnimator).with(expandTranslationYAnimator);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The pop starts only after the shrink ends, when the cover sits exactly where the
                // foreground will appear.
                createTargetScaleAnimator().setDuration(mediumDuration).start();
            }
        });
        return animSet;
    }

    private AnimatorSet createTargetScaleAnimator() {
        // Scaling from 1 to 2 about the view's centre turns a view laid out at half the rect size
        // into one that covers the whole rect; the overshoot interpolator makes it bounce past 2
        // before it settles.
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetImage, "scaleX", 1, 2);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetImage, "scaleY", 1, 2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                targetImage.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) targetImage.getLayoutParams();
                // removeRule exists only from API 17; on older versions adding the rule with 0
                // clears CENTER_IN_PARENT, so the margins below set the position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rlLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    rlLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                }
                rlLp.width = coverRect.width() / 2;
                rlLp.height = coverRect.height() / 2;
                rlLp.setMargins((int) (coverRect.left + coverRect.width() * 0.25f), (int) (coverRect.top + coverRect.height() * 0.25f), 0, 0);
                targetImage.setLayoutParams(rlLp);
                // The cover is hidden once the foreground covers the same area, handing the image
                // over.
                coverImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Posted to the main looper rather than called inline, so the callback runs after
                // the animator finishes dispatching its end event.
                new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSplashSkipped(windowManager, animView);
                    }
                });

            }

        });
        return animSet;
    }
}
