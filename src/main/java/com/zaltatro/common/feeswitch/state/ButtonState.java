package com.zaltatro.common.feeswitch.state;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.button.AbsButtonState;

/** The look of a fee dialog's buy button: a round button filled with the skin's widget colour, white text. */
public class ButtonState extends AbsButtonState {

    @Override
    protected Drawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        bg.setCornerRadius(45 * density);
        bg.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        return bg;
    }

    @Override
    protected int getTextColor() {
        return Color.WHITE;
    }
}
