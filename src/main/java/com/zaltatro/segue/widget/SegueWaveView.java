package com.zaltatro.segue.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The moving wave of a relay (segue) page while it records or plays: bars that rise and fall
 * across the view. start sets it going, stop brings the bars back to rest, cancelAnimators stops
 * it where it is.
 */
public class SegueWaveView extends View {
    private static final int BARS = 24;
    private static final long PERIOD_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    private boolean running;

    public SegueWaveView(Context context) {
        super(context);
        init();
    }

    public SegueWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            animator.setDuration(PERIOD_MS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        animator.start();
    }

    /** Stops the wave and lays the bars down flat. */
    public void stop() {
        cancelAnimators();
        phase = 0f;
        invalidate();
    }

    /** Stops the wave where it is. */
    public void cancelAnimators() {
        running = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BARS;
        float barWidth = slot * 0.5f;
        float middle = getPaddingTop() + height / 2f;
        for (int i = 0; i < BARS; i++) {
            float level = running ? (float) (0.15 + 0.85 * Math.abs(Math.sin(phase + i * 0.5))) : 0.1f;
            float half = height * level / 2f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, middle - half, left + barWidth, middle + half, paint);
        }
    }
}
