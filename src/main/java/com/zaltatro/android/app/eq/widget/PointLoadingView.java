package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading mark of three dots that light up one after the other while the view shows.
 */
public class PointLoadingView extends View {
    private static final int DOTS = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointLoadingView(Context context) {
        this(context, null);
    }

    public PointLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (getResources().getDisplayMetrics().density * 6);
        setMeasuredDimension(resolveSize(size * (DOTS * 2 - 1), widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getWidth() / (float) (DOTS * 2 - 1);
        float radius = Math.min(gap, getHeight()) / 2f;
        int lit = (int) ((SystemClock.uptimeMillis() / STEP_MS) % DOTS);
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha(i == lit ? 255 : 90);
            canvas.drawCircle(gap * (i * 2) + gap / 2f, getHeight() / 2f, radius, paint);
        }
        paint.setAlpha(alpha);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(STEP_MS);
        }
    }
}
