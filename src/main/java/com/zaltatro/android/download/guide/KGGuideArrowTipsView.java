/*
 * Tip bubble made of a text view and an arrow view inside one relative layout. Callers set the
 * colours and text, then call alignRight or alignLeft to anchor the text to one side of this view
 * and the arrow to the matching edge of the text. The show and hide animations each lazily build
 * one AnimatorSet that scales between 0.3 and 1 while fading alpha, and reuse it on later calls.
 * Both sets are cancelled when the view leaves its window.
 */
package com.zaltatro.android.download.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;

/**
 * 带箭头的气泡样式的Tips
 */

public class KGGuideArrowTipsView extends RelativeLayout {
    private View contentView;//箭头和文字的父布局
    private PopupArrowView arrowView;//箭头
    private TextView tipsText;
    private AnimatorSet showAnimator;//动画显示
    private AnimatorSet hideAnimator;//动画隐藏

    public KGGuideArrowTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGGuideArrowTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化箭头View和主内容View
     */
    private void initViews() {
        // With this view as the root, the inflated children are attached to it and the returned
        // view is this view itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ajk, this);
        arrowView = contentView.findViewById(R.id.hkj);
        tipsText = contentView.findViewById(R.id.hkk);
    }

    public void setArrowViewBackground(int color){
        arrowView.setColor(color);
    }

    public void setTextViewBackground(int color) {
        // Only a GradientDrawable background is recoloured; any other background, or none, is left
        // as it is.
        if (tipsText.getBackground() == null || !(tipsText.getBackground() instanceof GradientDrawable)){
            return;
        }

        ((GradientDrawable) tipsText.getBackground()).setColor(color);
    }

    /**
     * 设置引导的文字
     *
     * @param text
     */
    public void setGuideTips(String text) {
        tipsText.setText(text);
    }

    /**
     * @param textViewMargin TextView到ContentView右侧的距离
     * @param arrowMargin    箭头到TextView右侧的距离
     *                       设置TextView和箭头View从右对齐排列
     */
    public void alignRight(int textViewMargin, int arrowMargin) {
        // Pins the text to this view's right edge with textViewMargin, and the arrow's right edge
        // to the text's right edge, moved in by arrowMargin. The opposite left rules are removed
        // first so the two alignments never both apply.
        LayoutParams params = (LayoutParams) tipsText.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = textViewMargin;
        tipsText.setLayoutParams(params);

        LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        arrowParams.removeRule(RelativeLayout.ALIGN_LEFT);
        arrowParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.hkk);
        arrowParams.rightMargin = arrowMargin;
        arrowView.setLayoutParams(arrowParams);
    }

    public void alignLeft(int margin) {
        // Pins the text to the left edge and the arrow's left edge to the text's left edge plus
        // margin; the text gets no new margin here.
        LayoutParams params = (LayoutParams) tipsText.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipsText.setLayoutParams(params);

        LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        arrowParams.removeRule(RelativeLayout.ALIGN_RIGHT);
        arrowParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.hkk);
        arrowParams.leftMargin = margin;
        arrowView.setLayoutParams(arrowParams);
    }

    //视图销毁时停止动画
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations();
    }

    /**
     * @param pivotX           X动画中心点
     * @param pivotY           Y动画中心点
     * @param duration         动画显示时长
     * @param animationCallback 动画显示后回调
     */
    public void playShowAnimation(int pivotX, int pivotY, long duration, final AnimationCallback animationCallback) {
        // Pivot, interpolator and duration are applied on every call, while the animated ranges
        // are fixed when the set is first built.
        this.setPivotX(pivotX);
        this.setPivotY(pivotY);
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            // Scale is driven through an update listener so that one value sets both scaleX and
            // scaleY.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    setScaleX(scale);
                    setScaleY(scale);
                }
            });
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
            showAnimator.playTogether(scaleAnimator, alphaAnimator);
        }
        showAnimator.setInterpolator(new EaseInterpolator2());
        showAnimator.setDuration(duration);
        // Clearing old listeners first means only the latest callback hears about the animation,
        // including one already running from an earlier call.
        showAnimator.removeAllListeners();
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationCancel(animation);
                }
            }
        });
        // A running set is not restarted. Only this set's own state is checked, so a running hide
        // animation is not stopped by this call.
        if (showAnimator != null && !showAnimator.isRunning()) {
            showAnimator.start();
        }
    }


    /**
     * @param pivotX           X动画中心点
     * @param pivotY           Y动画中心点
     * @param duration         动画隐藏时长
     * @param animationCallback 动画隐藏后回调
     */
    public void playHideAnimation(int pivotX, int pivotY, long duration, final AnimationCallback animationCallback) {
        // Mirrors playShowAnimation with the ranges reversed, scaling from 1 to 0.3 while fading
        // to transparent.
        this.setPivotX(pivotX);
        this.setPivotY(pivotY);
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    setScaleX(scale);
                    setScaleY(scale);
                }
            });
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            hideAnimator.playTogether(scaleAnimator, alphaAnimator);
        }
        hideAnimator.setInterpolator(new EaseInterpolator2());
        hideAnimator.setDuration(duration);
        hideAnimator.removeAllListeners();
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationCancel(animation);
                }
            }
        });
        // As with showing, a hide already in progress keeps running and reports to the newly
        // attached callback.
        if (hideAnimator != null && !hideAnimator.isRunning()) {
            hideAnimator.start();
        }
    }

    /**
     * 停止动画
     */
    private void cancelAnimations() {
        // Cancelling a running set invokes onAnimationCancel and then onAnimationEnd on its
        // listener, so a caller's callback receives both when the view is detached.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    /**
     * 回调
     */
    public interface AnimationCallback {
        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }
}
