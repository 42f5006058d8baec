package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Text in the skin's BASIC_WIDGET colour that, once {@link #setPressTrans(boolean)} is on, turns
 * see-through while pressed, selected or focused.
 */
public class SkinBasicTransText extends TextView implements SkinAware {

    private boolean pressTrans;

    public SkinBasicTransText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBasicTransText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setPressTrans(boolean pressTrans) {
        this.pressTrans = pressTrans;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressTrans) {
            setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1f);
        }
    }

    @Override
    public void updateSkin() {
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
    }
}
