package com.zaltatro.android.app.tabting.x.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * The day number of the daily recommendation header ("07"). When the last visit was on another
 * day, that day (the pre text) shows first and flips up out of the view while today's number
 * comes in from below.
 */
public class KGXCalendarView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String curText = "";
    private String preText;
    /** 0: the pre text shows; 1: the flip is done and the current text shows. */
    private float flipProgress = 1f;
    private ValueAnimator flipAnimator;

    public KGXCalendarView(Context context) {
        this(context, null);
    }

    public KGXCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The text size in pixels. */
    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Today's text, the one shown once any flip is done. */
    public void setCurText(String text) {
        curText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** The day to flip from; it shows until startFlip runs. */
    public void setPreText(String text) {
        preText = text;
        flipProgress = TextUtils.isEmpty(text) ? 1f : 0f;
        requestLayout();
        invalidate();
    }

    /** Whether a pre text waits to be flipped away. */
    public boolean needsFlip() {
        return !TextUtils.isEmpty(preText) && flipProgress < 1f;
    }

    /** Flips from the pre text to the current text over durationMillis. */
    public void startFlip(long durationMillis) {
        if (!needsFlip()) {
            return;
        }
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
        flipAnimator = ValueAnimator.ofFloat(flipProgress, 1f);
        flipAnimator.setDuration(Math.max(0L, durationMillis));
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flipProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        flipAnimator.start();
    }

    /** The skin changed: the text is drawn again in the colour set for it. */
    public void updateSkin() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = textPaint.measureText(curText);
        if (!TextUtils.isEmpty(preText)) {
            textWidth = Math.max(textWidth, textPaint.measureText(preText));
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float baseline = getPaddingTop() + (contentHeight - metrics.descent - metrics.ascent) / 2f;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float shift = contentHeight * flipProgress;
        if (!TextUtils.isEmpty(preText) && flipProgress < 1f) {
            canvas.drawText(preText, centerX, baseline - shift, textPaint);
        }
        canvas.drawText(curText, centerX, baseline + contentHeight - shift, textPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running flip is snapped to its end; a flip not yet started stays pending.
        if (flipAnimator != null) {
            if (flipAnimator.isStarted()) {
                flipProgress = 1f;
            }
            flipAnimator.cancel();
            flipAnimator = null;
        }
    }
}
