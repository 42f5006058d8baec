package com.zaltatro.common.skinpro.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The background of a page under a gradient or texture skin: the part of the skin's main picture
 * (a SkinBackgroundDrawable) from {@code location} (x, y) down {@code height} rows, cut again by
 * {@link #update} when the place or size changes.
 */
public class SkinGradientDrawable extends Drawable {

    private SkinBackgroundDrawable cut;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public SkinGradientDrawable(int[] location, int height) {
        cut = new SkinBackgroundDrawable(location, height);
    }

    public void update(int x, int y, int height) {
        cut = new SkinBackgroundDrawable(new int[]{x, y}, height);
        cut.setBounds(getBounds());
        cut.setAlpha(alpha);
        cut.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        cut.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        cut.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        cut.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        cut.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return cut.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return cut.getIntrinsicHeight();
    }
}
