package com.zaltatro.common.permission;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.common.widget.button.AbsButtonState;

/** A rounded button look from three colours: its outline, its fill and its text. */
public class CustomButtonState extends AbsButtonState {

    private final int strokeColor;
    private final int fillColor;
    private final int textColor;

    public CustomButtonState(int strokeColor, int fillColor, int textColor) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.textColor = textColor;
    }

    @Override
    protected Drawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        bg.setCornerRadius(45 * density);
        bg.setColor(fillColor);
        if (strokeColor != 0) {
            bg.setStroke(Math.max(1, Math.round(density)), strokeColor);
        }
        return bg;
    }

    @Override
    protected int getTextColor() {
        return textColor;
    }
}
