package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that turns see-through while pressed, selected or focused, and half see-through while
 * disabled; subclasses colour it from the skin.
 */
public class SkinCommonTransButton extends Button {

    public SkinCommonTransButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonTransButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!isEnabled()) {
            setAlpha(0.5f);
        } else {
            setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1f);
        }
    }
}
