/*
 * A text-with-drawable widget whose colors come from the caller rather than from the skin. It dims
 * to 0.3 alpha while pressed, selected or focused. applyColors stores both colors, so updateSkin
 * can apply the same values again after a skin change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

/**
 * 用于赋予不同状态不同色值
 *
 */
public class CustomColorTextWidthDrawable extends AbsSkinBaseTextWithDrawable {
    private int textColor;
    private int normalColor;

    public CustomColorTextWidthDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomColorTextWidthDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() || isSelected() || isFocused())
            this.setAlpha(0.3f);
        else
            this.setAlpha(1f);
    }

    /**
     * pressed becomes the text color, and normal goes to the base class through setmNormalColor.
     * Until this is first called both fields are 0, and updateSkin would apply 0.
     */
    public void applyColors(int pressed, int normal) {
        this.textColor = pressed;
        this.normalColor = normal;
        this.setTextColor(textColor);
        this.setmNormalColor(normalColor);
    }

    @Override
    public void updateSkin() {
        applyColors(this.textColor, this.normalColor);
    }
}
