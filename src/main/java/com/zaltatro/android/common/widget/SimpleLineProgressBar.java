package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat progress line: a grey track and, over it, the part done (0 to 100) in the accent colour. */
public class SimpleLineProgressBar extends View {

    public static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentProgress;

    public SimpleLineProgressBar(Context context) {
        this(context, null);
    }

    public SimpleLineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    /** percent: clamped to 0 to 100 */
    public void setCurrentProgress(int percent) {
        currentProgress = Math.max(0, Math.min(MAX, percent));
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, trackPaint);
        float done = left + (right - left) * (currentProgress / (float) MAX);
        canvas.drawRect(left, top, done, bottom, progressPaint);
    }
}
