package com.zaltatro.common.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Skin-following colours and backgrounds for views that draw their own states: the theme colour,
 * the text colour of a themed button, and the outlined background of an unselected item.
 */
public class SkinDrawables {

    private SkinDrawables() {
    }

    /** The current skin's theme (widget) colour. */
    public static int getThemeColor(Context context) {
        return SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    /** Text on a themed outline button takes the theme colour. */
    public static int getButtonTextColor(Context context) {
        return getThemeColor(context);
    }

    /** An unselected item: a rounded outline in the skin's line colour on no fill. */
    public static Drawable getDefaultBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(5.0f);
        drawable.setColor(0);
        drawable.setStroke(2, SkinManager2.getInstance().getColor(SkinColorType.LINE));
        return drawable;
    }
}
