package com.zaltatro.android.app.lyrics_video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a pill-shaped background: a rectangle whose short sides are half circles, in the
 * colour setBgColor gives (none until then).
 */
public class RoundSideTextView extends TextView {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RoundSideTextView(Context context) {
        super(context);
        init();
    }

    public RoundSideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundSideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0);
    }

    /** The background's colour (an ARGB value). */
    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgPaint.getColor() != 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawRoundRect(bounds, radius, radius, bgPaint);
        }
        super.onDraw(canvas);
    }
}
