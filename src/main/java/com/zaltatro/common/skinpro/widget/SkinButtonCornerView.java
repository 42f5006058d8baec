package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/** A button of white text on a rounded patch of the skin's COMMON_WIDGET colour. */
public class SkinButtonCornerView extends TextView implements SkinAware {

    private float corner;

    public SkinButtonCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinButtonCornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(Color.WHITE);
        updateSkin();
    }

    /** The corner radius in pixels. */
    public void setCorner(float corner) {
        this.corner = corner;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(corner);
        background.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        setBackgroundDrawable(background);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? 0.6f : 1f);
    }
}
