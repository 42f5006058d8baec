/*
 * A FrameLayout whose children are drawn inside a rounded rectangle, with a separate radius for
 * each corner. The radii come from the styleable attributes or from the setters. updatePath turns
 * the radii and the current size into a closed path, and dispatchDraw clips the children to that
 * path. Because only dispatchDraw clips, the layout's own background is not rounded.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.ResourceIds;

public class KanRoundView extends FrameLayout {
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private Path path = new Path();

    public KanRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KanRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.KanRoundView);

            // Index 0 is the shared radius, and indexes 1 to 4 override top left, top right,
            // bottom left and bottom right; with no attributes, every radius stays 0 and the path
            // is a plain rectangle.
            final int radius = array.getDimensionPixelOffset(0, 0);
            topLeftRadius = radius;
            topRightRadius = radius;
            bottomLeftRadius = radius;
            bottomRightRadius = radius;

            // Gets the separate corner radii if available
            if (array.hasValue(1)) {
                topLeftRadius = array.getDimensionPixelOffset(1, 0);
            }

            if (array.hasValue(2)) {
                topRightRadius = array.getDimensionPixelOffset(2, 0);
            }

            if (array.hasValue(3)) {
                bottomLeftRadius = array.getDimensionPixelOffset(3, 0);
            }

            if (array.hasValue(4)) {
                bottomRightRadius = array.getDimensionPixelOffset(4, 0);
            }

            array.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Children are clipped to the last path built; before the first size change that path is
        // empty.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            updatePath(w, h);
        }
    }

    private void updatePath(int w, int h) {
        path.reset();
        // Each corner is a quadratic curve whose control point is the corner itself: with w 100, h
        // 50 and radius 10, the top edge runs from (10,0) to (90,0) and bends down to (100,10).
        path.moveTo(topLeftRadius, 0);
        path.lineTo(w - topRightRadius, 0);
        path.quadTo(w, 0, w, topRightRadius);
        path.lineTo(w, h - bottomRightRadius);
        path.quadTo(w, h, w - bottomRightRadius, h);
        path.lineTo(bottomLeftRadius, h);
        path.quadTo(0, h, 0, h - bottomLeftRadius);
        path.lineTo(0, topLeftRadius);
        path.quadTo(0, 0, topLeftRadius, 0);
        path.close();
    }

    public void setRadius(int radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /**
     * Parameter order is top left, top right, bottom left, bottom right. Before layout the size is
     * 0, and onSizeChanged rebuilds the path once the real size arrives.
     */
    public void setCornerRadii(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;

        updatePath(getWidth(), getHeight());
    }
}
