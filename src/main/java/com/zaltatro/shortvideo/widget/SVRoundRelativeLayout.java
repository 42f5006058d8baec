package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are drawn clipped to a rounded rectangle, used as the card
 * of short-video items. The corner radius is {@link #radius} in pixels, 6dp unless changed with
 * {@link #setRadius(float)}; subclasses read it during construction.
 */
public class SVRoundRelativeLayout extends RelativeLayout {

    protected float radius;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public SVRoundRelativeLayout(Context context) {
        this(context, null);
    }

    public SVRoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 6 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
