/*
 * Draws its text with a moving color gradient. The paint's shader is a repeating gradient built at
 * measure time. An animator shifts that gradient horizontally and invalidates on each frame, so
 * onDraw applies the new offset. The animation runs three passes of 3 seconds and then hides the
 * view. onDraw starts it again while the animating flag is set, and stopAnimation clears that
 * flag.
 */
package com.zaltatro.android.app.player.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

public class LyricTipTextView extends TextView {
    private static final String TAG = "LyricTipTextView";

    private Rect textBounds;
    private RectF textRect;
    private ValueAnimator animator;
    private LinearGradient gradient;
    private Paint paint;
    private Matrix matrix;
    private int measuredWidth;

    private float offset;
    /**
     * True by default, so the first draw starts the sweep without an explicit call.
     */
    private boolean animating = true;

    public LyricTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LyricTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int baseline = getBaseline();
        paint = getPaint();
        textBounds = new Rect();
        textRect = new RectF();
        // Text bounds are relative to the baseline. Adding the baseline turns them into view
        // coordinates for the gradient.
        paint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        textRect.set(textBounds.left, textBounds.top + baseline, textBounds.right, textBounds.bottom + baseline);
        measuredWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        if(DebugLog.isDebug){
            DebugLog.logDebug(TAG, "onMeasure(), width->" + measuredWidth + " height->" + height);
            DebugLog.logDebug(TAG, "onMeasure(), " + textRect.toString());
        }
        // REPEAT tiles the text-color, highlight, text-color band along the line, so the text
        // stays covered at any offset. The gradient is rebuilt on every measure, which picks up
        // changes in text or size.
        gradient = new LinearGradient(-(textRect.right - textRect.left * 2), textRect.top, textRect.left, textRect.bottom,
                new int[]{getCurrentTextColor(),  Color.parseColor("#AADAF5"), getCurrentTextColor()},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(DebugLog.isDebug){
            DebugLog.logDebug(TAG, "onDraw: ");
        }
        super.onDraw(canvas);
        // matrix is null until the first measure. The translation moves the gradient by the
        // current animated offset.
        if (matrix != null) {
            matrix.reset();
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
        }

        // Runs on every frame. startAnimation returns early while the animator is running, so this
        // only restarts it after it has stopped.
        if (animating) {
            startAnimation();
        }
    }

    public void stopAnimation() {
        // Leaves the flag unchanged when no animator has been created yet.
        if (animator != null) {
            animator.cancel();
            animating = false;
        }
    }

    public void restartAnimation() {
        // Cancelling first makes startAnimation build a fresh animator instead of returning early.
        stopAnimation();
        animating = true;
        startAnimation();
    }

    private void startAnimation() {
        // Made visible on every call, which undoes the GONE set when a previous run ended.
        setVisibility(View.VISIBLE);
        if (animator != null && animator.isStarted()) {
            return;
        }
        // Computes the text bounds when no measure has happened yet.
        if (paint == null) {
            paint = getPaint();
            textBounds = new Rect();
            textRect = new RectF();
            paint.getTextBounds(getText().toString(), 0, getText().length(), textBounds);
            textRect.set(textBounds.left, textBounds.top + getBaseline(), textBounds.right, textBounds.bottom + getBaseline());

        }
        // Sweeps from 0 to twice the text width. With text 200 px wide, the offset goes from 0 to
        // 400 px in 3000 ms. Repeat count 2 gives three passes, 9 seconds in all.
        animator = ValueAnimator.ofFloat(0, (textRect.right - textRect.left) * 2);
        animator.setDuration(3000);
        animator.setRepeatCount(2);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(DebugLog.isDebugEnabled()){
                    DebugLog.logDebug(TAG, "onAnimationStart: start");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(DebugLog.isDebugEnabled()){
                    DebugLog.logDebug(TAG, "onAnimationEnd: end");
                }
                // Also called after cancel, so stopAnimation hides the text as well. Once hidden
                // the view is not drawn, so onDraw cannot restart the sweep.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

}
