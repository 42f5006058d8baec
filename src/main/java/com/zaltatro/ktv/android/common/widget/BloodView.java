package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The blood bar of a PK: one bar split in two, the left part (the share given by setPercentage,
 * 0 to 1) in the left player's colour, the rest in the right player's.
 */
public class BloodView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percentage = 0.5f;
    private int leftColor = Color.parseColor("#FF4A7E");
    private int rightColor = Color.parseColor("#3BA5FF");

    public BloodView(Context context) {
        super(context);
    }

    public BloodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The left player's share of the bar, kept within 0 and 1. */
    public void setPercentage(float percentage) {
        this.percentage = Math.max(0f, Math.min(1f, percentage));
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    public void setColors(int leftColor, int rightColor) {
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float split = getWidth() * percentage;
        paint.setColor(leftColor);
        rect.set(0, 0, split, getHeight());
        canvas.drawRect(rect, paint);
        paint.setColor(rightColor);
        rect.set(split, 0, getWidth(), getHeight());
        canvas.drawRect(rect, paint);
    }
}
