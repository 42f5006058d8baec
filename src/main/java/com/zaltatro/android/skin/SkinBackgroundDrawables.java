package com.zaltatro.android.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The page backgrounds that the long-audio pages put behind their content under a skin: the
 * skin's main picture for a picture skin, and a gradient of its colours for a colour skin.
 */
public class SkinBackgroundDrawables {

    /** The skin's main picture, or its title colour when the skin has no picture. */
    public static Drawable getPictureBackground() {
        Drawable picture = SkinManager2.getInstance().getBackgroundDrawable();
        if (picture != null) {
            return picture;
        }
        return new ColorDrawable(SkinManager2.getInstance().getColor(SkinColorType.TITLE));
    }

    /** From the skin's title colour at the top to its gradient colour at the bottom. */
    public static Drawable getColorBackground() {
        SkinManager2 skin = SkinManager2.getInstance();
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                skin.getColor(SkinColorType.TITLE), skin.getColor(SkinColorType.GRADIENT_COLOR)});
    }

    public static Drawable getDarkBackground() {
        return getPictureBackground();
    }

    public static Drawable getLightBackground() {
        return getColorBackground();
    }

    public static Drawable getCustomDrawable() {
        return getPictureBackground();
    }

    public static Drawable getPictureDrawable() {
        return getPictureBackground();
    }

    public static Drawable getPrimaryDrawable() {
        return getPictureBackground();
    }

    public static Drawable getSecondaryDrawable() {
        return getPictureBackground();
    }
}
