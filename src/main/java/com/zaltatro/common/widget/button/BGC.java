package com.zaltatro.common.widget.button;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The button look on custom (picture) skins, in the skin's widget colour: while active a round
 * button filled with it and white text, otherwise only its outline and text in it.
 */
public class BGC extends AbsButtonState {

    @Override
    protected Drawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        bg.setCornerRadius(45 * density);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        if (active) {
            bg.setColor(color);
        } else {
            bg.setColor(Color.TRANSPARENT);
            bg.setStroke(Math.max(1, Math.round(density)), color);
        }
        return bg;
    }

    @Override
    protected int getTextColor() {
        return active ? Color.WHITE : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }
}
