/*
 * Draws expanding ring outlines around the view center. Each onDraw call grows the radius by a
 * fixed step and fades the alpha as the ring nears maxRadius. A second ring starts once the first
 * passes the midpoint between initRadius and maxRadius, and from then on both wrap back to
 * initRadius independently. Nothing here requests a redraw, so the rings advance only when
 * something invalidates the view.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.ResourceIds;

public class CircleWaveView extends View {
    private RectF outerRect;
    private RectF innerRect;
    private Paint paint;
    private int initRadius = 120;
    private int maxRadius = 350;
    private int radiusOffset = 10;
    private int currentRadius;
    private int innerCurrentRadius;
    private int secondRingStart;
    private float strokeWidth;

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleWaveView);
        outerRect = new RectF();
        innerRect = new RectF();
        strokeWidth = array.getDimension(1, 2f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(array.getColor(0, 0));
        initRadius = (int) array.getDimension(3, initRadius);
        maxRadius = (int) array.getDimension(2, maxRadius);
        radiusOffset = (int) array.getDimension(4, radiusOffset);
        currentRadius = initRadius;
        innerCurrentRadius = initRadius;
        // Midpoint of the growth range. With the defaults 120 and 350 it is (230 / 2) + 120 = 235.
        secondRingStart = ((maxRadius - initRadius) / 2) + initRadius;
        array.recycle();
    }

    /**
     * Set once the outer ring reaches secondRingStart and never cleared, so the inner ring is
     * drawn on every later frame.
     */
    private boolean ringStarted;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outerRect.set(getWidth() / 2 - currentRadius, getHeight() / 2 - currentRadius, getWidth() / 2 + currentRadius, getHeight() / 2 + currentRadius);
        // Alpha falls linearly with radius. At radius 120 of max 350, v is 230 / 350 ≈ 0.657,
        // giving alpha 167; it would reach 0 at maxRadius.
        double v = (maxRadius - currentRadius) / (double) maxRadius;
        paint.setAlpha((int) (v * 255));
        canvas.drawOval(outerRect, paint);

        if (ringStarted) {
            innerRect.set(getWidth() / 2 - innerCurrentRadius, getHeight() / 2 - innerCurrentRadius, getWidth() / 2 + innerCurrentRadius, getHeight() / 2 + innerCurrentRadius);
            double v1 = (maxRadius - innerCurrentRadius) / (double) maxRadius;
            paint.setAlpha((int) (v1 * 255));
            canvas.drawOval(innerRect, paint);
            innerCurrentRadius += radiusOffset;
            if (innerCurrentRadius >= maxRadius) {
                innerCurrentRadius = initRadius;
            }
        } else if (currentRadius >= secondRingStart) {
            ringStarted = true;
            innerRect.set(getWidth() / 2 - innerCurrentRadius, getHeight() / 2 - innerCurrentRadius, getWidth() / 2 + innerCurrentRadius, getHeight() / 2 + innerCurrentRadius);
            double v1 = (maxRadius - innerCurrentRadius) / (double) maxRadius;
            paint.setAlpha((int) (v1 * 255));
            canvas.drawOval(innerRect, paint);
            innerCurrentRadius += radiusOffset;
            if (innerCurrentRadius >= maxRadius) {
                innerCurrentRadius = initRadius;
            }
        }

        // The radius advances after drawing, so the first frame shows initRadius. On reaching or
        // passing maxRadius it restarts at initRadius and drops any overshoot.
        currentRadius += radiusOffset;
        if (currentRadius >= maxRadius) {
            currentRadius = initRadius;
        }
    }

    public int getMaxRadius() {
        return maxRadius;
    }

    public int getInitRadius() {
        return initRadius;
    }

    public int getRadiusOffset() {
        return radiusOffset;
    }
}
