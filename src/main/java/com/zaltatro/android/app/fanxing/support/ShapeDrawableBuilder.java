/*
 * Fluent builder for a GradientDrawable. Only corner radius and solid color have setters, so the
 * shape stays a rectangle and the stroke and dash fields stay zero.
 */
package com.zaltatro.android.app.fanxing.support;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

public class ShapeDrawableBuilder {
    private int shape = GradientDrawable.RECTANGLE;
    private float[] cornerRadii;
    private int solidColor;
    private int strokeWidth;
    private int strokeColor;
    private int dashWidth;
    private int dashGap;

    /**
     * Eight values are x/y radius pairs for the four corners, as setCornerRadii expects.
     */
    private void ensureRadiiArray() {
        if (cornerRadii == null) cornerRadii = new float[8];
    }

    public ShapeDrawableBuilder setCornerRadius(int radius) {
        ensureRadiiArray();
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = radius;
        }
        return this;
    }

    public ShapeDrawableBuilder setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        return this;
    }

    public Drawable build() {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        // cornerRadii is null when setCornerRadius was never called.
        drawable.setCornerRadii(cornerRadii);

        if (dashGap != 0) {
            drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        } else if (strokeWidth != 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }

        // On API 16 and lower, a zero color is still set explicitly; on newer versions a zero
        // color sets no fill at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && solidColor == 0) {
            solidColor = 0;
            drawable.setColor(solidColor);
        } else if (solidColor != 0) {
            drawable.setColor(solidColor);
        }

        return drawable;
    }
}
