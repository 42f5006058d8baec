/*
 * Paints one filled rounded rectangle with a blurred paint shadow, inset from the canvas edges so
 * the shifted, blurred shadow stays inside the canvas. setShadow sets the blur, offset and insets,
 * setColor sets the fill, setCornerRadius sets the corners, and draw reads all of these on each
 * call.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 阴影
 */

public class ShadowDrawable extends Drawable {

    private int alpha = 255;
    private Paint paint;
    private int color = 0;
    private float offsetX, offsetY;
    private float cornerRadius = 0;
    private RectF shadowRect = new RectF();

    public ShadowDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fill color of 0 turns drawing off, so neither the shape nor its shadow appears until
        // setColor gets a non-zero value.
        if (color != 0) {
            shadowRect = new RectF(offsetX, offsetY, canvas.getWidth() - offsetX, canvas.getHeight() - offsetY);
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Each inset is blur radius plus offset; e.g. radius 12, dx 0, dy 2 on a 200x100 canvas gives
     * insets 12 and 14, so draw uses the rect (12, 14, 188, 86).
     */
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        this.offsetX = radius + dx;
        this.offsetY = radius + dy;
        paint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
