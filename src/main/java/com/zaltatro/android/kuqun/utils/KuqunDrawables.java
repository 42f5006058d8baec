package com.zaltatro.android.kuqun.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds drawn in code for the group and live badges.
 */
public class KuqunDrawables {

    /** A solid rectangle of the colour (ARGB) with rounded corners of the radius in pixels. */
    public static GradientDrawable createCornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
