/*
 * A text view that, only while its animator runs, replaces its normal drawing with a custom pill
 * shape and centered text; at other times it draws as the plain superclass. startAnimation drives
 * a ValueAnimator whose updates set animScale and showFollowText and then invalidate. draw turns
 * those two fields into the shape's size and picks the label, either "+" or "关注". When the
 * animator ends or is cancelled, the end listener runs and a redraw restores the normal look. The
 * guide methods forward to the animation methods.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.KGTransTextView;

/**
 * 关注按钮内的动画
 */

public class BaseAnimFollowView extends KGTransTextView {

    /**
     * Reused by each animated draw, which fills it in place.
     */
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    private Bitmap icon;
    private RectF fillRect = new RectF();
    private int fillColor = 0, strokeWidth = 0, strokeColor = 0;
    private Paint paint;
    private Rect iconBounds = new Rect();
    private RectF addRect = new RectF();
    private float animScale = 1;
    private int animTextColor;
    private boolean showFollowText = false;

    public BaseAnimFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    public BaseAnimFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void initResources() {
        icon = DrawableUtils.decodeBitmap(getContext(), R.drawable.co1);
        if (icon != null) {
            iconBounds.set(0, 0, icon.getWidth(), icon.getHeight());
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
    }

    public void setAnimTextColor(int animTextColor) {
        this.animTextColor = animTextColor;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isAnimating()) {
            super.draw(canvas);
            return;
        }
        // Here lerp maps animScale 0..1 to 0.8..1, so the shape never shrinks below 80%. For
        // example, animScale 0.5 gives 0.9, and on a 200x60 view the rect is (10, 3, 190, 57) with
        // corner radius 54.
        float radius = 0.8f;
        float currentScale = lerp(radius, animScale);
        float roundRadius = getHeight() * currentScale;
        float solid = (1 - currentScale) * getWidth() / 2;
        float left = solid;
        float right = solid + getWidth() * currentScale;
        float solidY = (1 - currentScale) * getHeight() / 2;
        float top = solidY;
        float bottom = solidY + getHeight() * currentScale;
        // A fill color of 0, or a stroke width or stroke color of 0, skips that pass.
        if (fillColor != 0) {
            fillRect.set(left, top, right, bottom);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(fillRect, roundRadius, roundRadius, paint);
        }
        if (strokeWidth > 0 && strokeColor != 0) {
            fillRect.set(left + strokeWidth, top + strokeWidth, right - strokeWidth, bottom - strokeWidth);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(fillRect, roundRadius, roundRadius, paint);
        }

        String text;
        float textSize;
        radius = 0.6f;
        // The text scales from 60% up to full size, so at animScale 0 the label is 0.6 times its
        // size; "+" is also drawn 1.3 times the text size.
        currentScale = lerp(radius, animScale);
        if (!showFollowText) {
            text = "+";
            textSize = getTextSize() * 1.3f;
        } else {
            text = "关注";
            textSize = getTextSize();
        }
        paint.setTextSize(textSize * currentScale);
        // The style goes back to FILL because the stroke pass may have left the shared paint in
        // STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(animTextColor);
        paint.getFontMetrics(fontMetrics);
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // The baseline comes from the font metrics so the glyphs sit near the vertical middle;
        // textX centers the measured width horizontally.
        float textY = (getHeight() + textHeight) / 2 - fontMetrics.bottom;
        float textWidth = paint.measureText(text);
        float textX = (getWidth() - textWidth) / 2;
        canvas.drawText(text, textX, textY, paint);
    }

    private void setAddRect(float currentScale) {
        float scale = 0.5f;
        float size = getHeight() * scale * currentScale;
        float startX = (getWidth() - size) / 2;
        float startY = (getHeight() - size) / 2;
        addRect.set(startX, startY, startX + size, startY + size);
    }

    private ValueAnimator animator;
    private Runnable endListener;
    private static final int LOOP_COUNT = 2;

    public void startAnimation() {
        // On SDK 20 and below nothing starts, so isAnimating stays false and the view keeps its
        // normal look.
        if (DisplayUtil.getSdkInt() <= 20) {
            return;
        }
        // Cancelling first keeps a single animator; cancelling the run being replaced also fires
        // its end listener.
        cancelAnimation();
        // Values run from 0 to 32 over 3200 ms with a linear interpolator, so one unit is 100 ms;
        // with a repeat count of 2 the cycle plays three times, 9600 ms in all.
        animator = ValueAnimator.ofFloat(0, LOOP_COUNT * 16);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // Phases: 0-3 shrinks with "关注", 3-6 grows with "+", 6-16 holds "+", 16-19 shrinks
                // with "+", 19-22 grows with "关注", and 22-32 holds "关注". For example, value 20.5
                // gives animScale 0.5 and the follow text.
                if (value <= 3) {
                    animScale = (3 - value) / 3;
                    showFollowText = true;
                } else if (value <= 6) {
                    animScale = (value - 3) / 3;
                    showFollowText = false;
                } else if (value <= 16) {
                    animScale = 1;
                    showFollowText = false;
                } else if (value <= 16 + 3) {
                    animScale = (19 - value) / 3;
                    showFollowText = false;
                } else if (value <= 16 + 3 * 2) {
                    animScale = (value - 19) / 3;
                    showFollowText = true;
                } else if (value <= 32) {
                    animScale = 1;
                    showFollowText = true;
                }
                BaseAnimFollowView.this.invalidate();
            }
        });
        animator.setDuration(3200);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(LOOP_COUNT);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null)
                    endListener.run();
                // The redraw runs after the animator has stopped, so draw takes the plain
                // superclass path.
                BaseAnimFollowView.this.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (endListener != null)
                    endListener.run();
                BaseAnimFollowView.this.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        // Returns without effect when no animator is running, so a second call changes nothing.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            invalidate();
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** The follow guide: the button's "关注"/"+" animation draws the eye to it. */
    public void showGuide() {
        startAnimation();
    }

    public void hideGuide() {
        cancelAnimation();
    }

    public boolean isGuideShowing() {
        return isAnimating();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator when the view leaves the window, which also fires the end listener.
        cancelAnimation();
    }

    public void setOnListenerEnd(Runnable listener) {
        this.endListener = listener;
    }

    private float lerp(float from, float to) {
        // Returns from when to is 0 and 1 when to is 1, linear in between.
        return from * (1 - to) + to;
    }
}
