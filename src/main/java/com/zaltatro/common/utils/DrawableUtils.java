package com.zaltatro.common.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables made in code: solid and gradient shapes and pressed-state selectors.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The drawable resource as a bitmap, read through the given context; null when it can't be read. */
    public static android.graphics.Bitmap decodeBitmap(android.content.Context context, int resId) {
        return BitmapUtils.decodeResource(context == null ? null : context.getResources(), resId);
    }

    /** The app's own drawable resource as a bitmap; null when it can't be read. */
    public static android.graphics.Bitmap decodeResource(int resId) {
        return decodeBitmap(com.zaltatro.common.app.KGCommonApplication.getContext(), resId);
    }

    /** Gives the drawable its bounds, in dp. */
    public static Drawable setSize(Drawable drawable, float widthDp, float heightDp) {
        if (drawable != null) {
            drawable.setBounds(0, 0, SystemUtils.dip2px(widthDp), SystemUtils.dip2px(heightDp));
        }
        return drawable;
    }

    /** Shows pressed while pressed, normal otherwise. */
    public static StateListDrawable createPressedDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        if (pressed != null) {
            selector.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            selector.addState(new int[] {}, normal);
        }
        return selector;
    }

    public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
        return createPressedDrawable(normal, pressed);
    }

    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
        return createPressedDrawable(normal, pressed);
    }

    public static GradientDrawable createSolidGradient(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        return d;
    }

    public static ColorDrawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static GradientDrawable createGradientDrawable(int color) {
        return createSolidGradient(color);
    }

    /** A top-to-bottom gradient of three colours, with a stroke of the given width in px. */
    public static GradientDrawable createGradientDrawable(int strokeWidth, int startColor, int centerColor, int endColor) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {startColor, centerColor, endColor});
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, endColor);
        }
        return d;
    }

    /**
     * A solid shape (a GradientDrawable shape constant) of the given size in px (-1 leaves it to
     * the view), with a stroke when strokeWidth is above 0.
     */
    public static GradientDrawable createDrawable(int shape, int width, int height, int color, int strokeWidth, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        d.setColor(color);
        if (width >= 0 && height >= 0) {
            d.setSize(width, height);
        }
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }
}
