package com.zaltatro.android.kuqun.f;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The backgrounds of the group tags and titles shown over covers. */
public class DiscoveryTagHelper {

    /** A rectangle of the colour with corners of the radius (in pixels). */
    public static Drawable createBackground(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
