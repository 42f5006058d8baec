package com.zaltatro.android.app.player.domain.menu.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download progress over a font in the font list: a thin rounded bar along the bottom of the
 * view, the done part in white over a faint track. Progress runs from 0 to 100.
 */
public class CustomProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private float barHeight;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0x4DFFFFFF);
        progressPaint.setColor(0xFFFFFFFF);
        barHeight = 3 * getResources().getDisplayMetrics().density;
    }

    /** Sets the progress in percent; values outside 0..100 are clamped. */
    public void setCurrentProgress(int percent) {
        int value = Math.max(0, Math.min(100, percent));
        if (value != progress) {
            progress = value;
            invalidate();
        }
    }

    public int getCurrentProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        if (right <= left) {
            return;
        }
        float height = Math.min(barHeight, getHeight() - getPaddingTop() - getPaddingBottom());
        float bottom = getHeight() - getPaddingBottom();
        float top = bottom - height;
        float radius = height / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            rect.set(left, top, left + (right - left) * progress / 100f, bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
