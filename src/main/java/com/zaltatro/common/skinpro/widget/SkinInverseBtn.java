package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/** The skin's colours turned round: white text and icons on a pill of COMMON_WIDGET. */
public class SkinInverseBtn extends TextView implements SkinAware {

    public SkinInverseBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinInverseBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(Color.WHITE);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(1000f);
        background.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        setBackgroundDrawable(background);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.6f : 1f);
    }
}
