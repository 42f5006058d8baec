package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Image tinted with a skin colour (BASIC_WIDGET unless set), at a resting opacity that can be set
 * and 0.3 while pressed, selected or focused.
 */
public class SkinCustomImageView extends ImageView implements SkinAware {

    private SkinColorType skinColorType = SkinColorType.BASIC_WIDGET;
    private float normalAlpha = 1f;

    public SkinCustomImageView(Context context) {
        this(context, null);
    }

    public SkinCustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setSkinColorType(SkinColorType type) {
        skinColorType = type == null ? SkinColorType.BASIC_WIDGET : type;
        updateSkin();
    }

    public void setNormalAlpha(float alpha) {
        normalAlpha = alpha;
        refreshDrawableState();
    }

    @Override
    public void updateSkin() {
        setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(skinColorType)));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : normalAlpha);
    }
}
