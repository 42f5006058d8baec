package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * An icon tag at the head of a line of text, drawn over placeholder characters: the icon, tinted
 * with iconColor, centred on the text's height with padding on both sides. placeholderLength is
 * how many characters of the text the tag stands on (the span's range).
 */
public class IconTagSpan extends CenterImageSpan {
    private final int iconColor;
    private final int placeholderLength;
    private Drawable icon;

    public IconTagSpan(Context context, int resourceId, int padding, int iconColor, int placeholderLength) {
        super(context, resourceId, padding);
        this.iconColor = iconColor;
        this.placeholderLength = placeholderLength;
    }

    /** The icon, loaded and tinted once. */
    @Override
    public Drawable getDrawable() {
        if (icon == null) {
            icon = super.getDrawable();
            if (icon != null) {
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
        return icon;
    }

    public int getPlaceholderLength() {
        return placeholderLength;
    }
}
