/*
 * A FrameLayout that clips everything it draws, children included, to a rounded rectangle. The
 * four per-corner radii from the attributes are used when any of them is positive; otherwise the
 * single radius applies. onLayout sets the bounds to the measured size and rebuilds the path, and
 * draw applies the clip before drawing the contents.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AlbumContentRoundFrameLayout extends FrameLayout {
    private float radius = 14f;
    private float topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;
    private Path clipPath;
    private RectF bounds;

    public AlbumContentRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.Styleable.AlbumContentRoundFrameLayout);
        // An unset radius becomes -1, so with all corners at 0 the draw step skips clipping; the
        // 14f field default is always overwritten here.
        radius = typedArray.getDimensionPixelSize(0, -1);
        topLeftRadius = typedArray.getDimensionPixelSize(1, 0);
        topRightRadius = typedArray.getDimensionPixelSize(2, 0);
        bottomRightRadius = typedArray.getDimensionPixelSize(3, 0);
        bottomLeftRadius = typedArray.getDimensionPixelSize(4, 0);
        typedArray.recycle();
        initPath();
    }

    private void initPath() {
        // Clears the will-not-draw flag, so the framework calls the overridden draw instead of
        // going straight to dispatching the children.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();
    }

    private void updateClipPath() {
        clipPath.reset();
        // Any positive corner makes the per-corner form win; each corner takes an x,y pair,
        // clockwise from top-left. For example, topLeft 8 with the rest 0 rounds only that corner
        // and ignores radius.
        if(topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            float[] radii = new float[]{topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
    }

    /**
     * Only the single radius changes, so it has a visible effect only while all per-corner radii
     * are 0. The path is rebuilt from the current bounds, which are empty before the first layout,
     * and postInvalidate allows the call from any thread.
     */
    public void setRoundLayoutRadius(float radius) {
        this.radius = radius;
        updateClipPath();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateClipPath();
    }

    /**
     * Clipping before super.draw keeps background, content and children inside the shape; with no
     * positive radius the view draws unclipped.
     */
    @Override
    public void draw(Canvas canvas) {
        if(radius > 0 || topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }
}
