package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress of 0 to 100: setMainProgress sets it, play fills the ring once from
 * empty over the given time in steps of the given length, and canclePlay stops that.
 */
public class KtvCircleProgress extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int ringColor = Color.parseColor("#33FFFFFF");
    private int progressColor = Color.parseColor("#FFE032");
    private Runnable playRunnable;

    public KtvCircleProgress(Context context) {
        this(context, null);
    }

    public KtvCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMainProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getMainProgress() {
        return progress;
    }

    /** Fills the ring from 0 to 100 over durationMs, moving every stepMs. */
    public void play(final long durationMs, final long stepMs) {
        canclePlay();
        setMainProgress(0);
        if (durationMs <= 0 || stepMs <= 0) {
            setMainProgress(MAX);
            return;
        }
        final long start = System.currentTimeMillis();
        playRunnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - start;
                setMainProgress((int) (elapsed * MAX / durationMs));
                if (elapsed < durationMs) {
                    postDelayed(this, stepMs);
                } else {
                    playRunnable = null;
                }
            }
        };
        postDelayed(playRunnable, stepMs);
    }

    public void canclePlay() {
        if (playRunnable != null) {
            removeCallbacks(playRunnable);
            playRunnable = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        canclePlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
    }
}
