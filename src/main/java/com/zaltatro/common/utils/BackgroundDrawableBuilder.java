/*
 * Builds a background Drawable for a View. If the state map has entries, it becomes a
 * StateListDrawable. Otherwise it becomes a GradientDrawable from the shape, fill or gradient,
 * stroke and corner-radius fields. Setters return the builder for chaining, and the fields are
 * read only when buildDrawable runs, so every setter call must come before buildDrawable or
 * applyTo.
 */
package com.zaltatro.common.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Map;

public class BackgroundDrawableBuilder {

    /**
     * Package-private, and no method here fills it. When it is non-null and non-empty, every
     * shape, colour, stroke and radius setting is ignored.
     */
    Map<Integer, Drawable> stateDrawables;

    private int shape = GradientDrawable.RECTANGLE;
    private GradientDrawable.Orientation orientation;
    private int[] colors;
    private int solidColor = Color.WHITE;
    private float cornerRadius = 0;
    /**
     * These copy cornerRadius once, at construction, so all four start at 0. Only setCornerRadii
     * changes them afterwards.
     */
    private float radiusTopLeft = cornerRadius;
    private float radiusTopRight = cornerRadius;
    private float radiusBottomRight = cornerRadius;
    private float radiusBottomLeft = cornerRadius;
    private int strokeWidth = 0;
    private int strokeColor = Color.GRAY;
    private float strokeDashWidth = 0;
    private float strokeDashGap = 0;

    public static BackgroundDrawableBuilder create() {
        return new BackgroundDrawableBuilder();
    }

    public BackgroundDrawableBuilder() {
    }

    private Drawable buildShapeDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // The gradient is used only when both orientation and colors are set. In that case the
        // GradientDrawable made above is replaced and solidColor is not applied.
        if (orientation != null && colors != null) {
            drawable = new GradientDrawable(orientation, colors);
        }
        else {
            drawable.setColor(solidColor);
        }
        drawable.setShape(shape);
        drawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
        // GradientDrawable expects eight values, an x and a y radius per corner, in the order
        // top-left, top-right, bottom-right, bottom-left. Each radius is written twice so the
        // corners are circular.
        drawable.setCornerRadii(new float[] { radiusTopLeft, radiusTopLeft, radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft });
        return drawable;
    }

    public Drawable buildDrawable() {
        Drawable stateDrawable = null;
        if (stateDrawables != null && stateDrawables.size() > 0) {
            StateListDrawable drawable = new StateListDrawable();
            for (Map.Entry<Integer, Drawable> entry : stateDrawables.entrySet()) {
                // Each map key becomes a one-attribute state set. StateListDrawable uses the first
                // matching state, so the map's iteration order decides which entry wins.
                drawable.addState(new int[] { entry.getKey() }, entry.getValue());
            }
            stateDrawable = drawable;
        }
        else {
            stateDrawable = buildShapeDrawable();
        }
        return stateDrawable;
    }

    /**
     * 把当前的drawable应用到一个view
     */
    public void applyTo(View view) {
        view.setBackgroundDrawable(buildDrawable());
    }

    public BackgroundDrawableBuilder setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        return this;
    }

    public BackgroundDrawableBuilder setGradient(GradientDrawable.Orientation orientation, int[] colors) {
        this.orientation = orientation;
        this.colors = colors;
        return this;
    }

    /**
     * Converts the dp value to pixels with the application context and applies it to all four
     * corners.
     */
    public BackgroundDrawableBuilder setCornerRadiusDp(int cornerRadius) {
        float px = DisplayUtils.dip2px(KGCommonApplication.getContext(), (float) cornerRadius);
        setCornerRadii(px, px, px, px);
        return this;
    }

    /**
     * The parameters list bottom-left before bottom-right, which is the reverse of the corner
     * order in the radii array built above.
     */
    public BackgroundDrawableBuilder setCornerRadii(float radiusTopLeft, float radiusTopRight, float radiusBottomLeft,
            float radiusBottomRight) {
        this.radiusTopLeft = radiusTopLeft;
        this.radiusTopRight = radiusTopRight;
        this.radiusBottomRight = radiusBottomRight;
        this.radiusBottomLeft = radiusBottomLeft;
        return this;
    }
}
