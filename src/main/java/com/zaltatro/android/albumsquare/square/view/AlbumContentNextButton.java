/*
 * A button that shrinks and hides its label the first time its status leaves 0. Over 300 ms its
 * width goes from 110dp to 40dp and its right margin from -20dp to 15dp, while child eyw fades out
 * over 150 ms. When the animation ends, that child is set to GONE. setStatus ignores every call
 * while the animation runs, and a later change that does not start from 0 only records the new
 * status.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class AlbumContentNextButton extends RelativeLayout {
    /**
     * Width and margin animate over the full 300 ms; the text fade uses half of it, 150 ms.
     */
    private int animDuration = 300;

    /**
     * 0 is the starting, expanded state; only leaving it plays the transition.
     */
    private int status = 0;
    private int startColor = Color.parseColor("#ffffff");
    private int endColor = Color.parseColor("#ffffff");
    private int shadowColor = 0xff000000;

    private int currentColor = startColor;
    private Path arrowPath = new Path();
    private RectF arrowBounds = new RectF();
    private int size = 20;
    private int leftOffset;
    private int startWidthDp = 110, endWidthDp = 40;
    /**
     * True from playTransition until the set ends; setStatus refuses all changes meanwhile,
     * without storing them.
     */
    private boolean animating;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlbumContentNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setDither(true);
    }

    /**
     * Recomputes offset and size on every measure; for example 110 by 40 pixels gives leftOffset
     * 35 and size 40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        leftOffset = Math.abs(width - height) / 2;
        size = Math.min(width, height);
    }


    /**
     * For example 0 to 1 animates and stores 1, then 1 to 2 only stores 2; a call made while the
     * animation runs is dropped, so status keeps its old value.
     */
    public void setStatus(int status) {
        if(status == this.status || animating) {
            return;
        }
        if(this.status == 0) {
            playTransition(startColor, endColor, 0, getHeight() / 2, 0, leftOffset);
        }
        this.status = status;
    }
    public int getStatus(){
        return status;
    }

    /**
     * The three animators start together, and the halved fade finishes before the width reaches
     * 40dp. onAnimationEnd clears animating and sets the child to GONE, so after the first
     * transition the label no longer takes up space.
     */
    private void playTransition(final int startColor, final int endColor,
                                final int drawableExit, final int drawableEnter,
                                final int radiusExit, final int radiusEnter) {
        animating = true;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(getParamsAnim(),
                    getTextAnim(),
                    getMarginAnim());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                findViewById(R.id.eyw).setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Alpha goes from 1 to 0 and is applied to the same child that onAnimationEnd later hides.
     */
    private ValueAnimator getTextAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(animDuration / 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (float) valueAnimator.getAnimatedValue();
                findViewById(R.id.eyw).setAlpha(alpha);
            }
        });
        return animator;
    }
    /**
     * The dp values are converted with the current display density each time; each frame rewrites
     * the width in the existing layout params and sets them again, which triggers a new layout.
     */
    private ValueAnimator getParamsAnim(){
        ValueAnimator animator = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), startWidthDp),
                    DisplayUtils.dpToPx(getContext(), endWidthDp));
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = (int) valueAnimator.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        return animator;
    }
    /**
     * Casts to RelativeLayout.LayoutParams, so the parent must be a RelativeLayout or the first
     * frame throws ClassCastException; -20dp to 15dp moves the button inward from the right edge
     * as it shrinks.
     */
    private ValueAnimator getMarginAnim(){
        ValueAnimator animator = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), -20),
                    DisplayUtils.dpToPx(getContext(), 15));
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
                params.rightMargin = (int) valueAnimator.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        return animator;
    }
}
