package com.zaltatro.shortvideo.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a {@link GradientDrawable} step by step: its shape (a {@code GradientDrawable} shape
 * constant), corner radius, fill, stroke and size.
 */
public class DrawableBuilder {

    private int shape = GradientDrawable.RECTANGLE;
    private float radius;
    private Integer solidColor;
    private int strokeWidth;
    private int strokeColor;
    private int width = -1;
    private int height = -1;

    public DrawableBuilder setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public DrawableBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public DrawableBuilder setSolidColor(int color) {
        this.solidColor = color;
        return this;
    }

    public DrawableBuilder setStroke(int width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        return this;
    }

    public DrawableBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (radius > 0) {
            drawable.setCornerRadius(radius);
        }
        if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        if (width >= 0 && height >= 0) {
            drawable.setSize(width, height);
        }
        return drawable;
    }
}
