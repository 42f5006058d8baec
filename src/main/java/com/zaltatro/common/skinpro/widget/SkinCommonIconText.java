/*
 * A text-with-drawable widget whose compound drawables are tinted by a skin color filter and whose
 * alpha drops while pressed, focused or selected. With no skinColorType set, the base class builds
 * the tint. Once a type is set, updateColorFilter builds the filter from that type instead.
 * updateSkin refreshes commonWidgetColor before rebuilding, so the base path sees the new skin's
 * color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

public class SkinCommonIconText extends AbsSkinBaseTextWithDrawable {
    public SkinCommonIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean canAlpha = true;
    /**
     * Default alphas are 0.3 while pressed, focused or selected, and 1.0 otherwise. The setters
     * take effect at the next drawable state change, not at once.
     */
    private float pressedAlpha = 0.3f;
    private float normalAlpha = 1.0f;

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    private SkinColorType skinColorType;

    public void setSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
        updateColorFilter();
        applyColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!canAlpha)
            return;

        if (isPressed() || isFocused() || isSelected())
            this.setAlpha(pressedAlpha);
        else
            this.setAlpha(normalAlpha);
    }

    @Override
    public void updateSkin() {
        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        updateColorFilter();
        applyColorFilter();
    }

    @Override
    protected void updateColorFilter() {
        // A null type means the base class's own filter logic is used.
        if (skinColorType == null) {
            super.updateColorFilter();
        } else {
            compoundDrawables = getCompoundDrawables();
            int color = SkinManager2.getInstance().getColor(skinColorType);
            this.colorFilter = SkinManager2.getInstance().getColorFilter(color);
        }
    }

    public void setCanAlpha(boolean alpha) {
        this.canAlpha = alpha;
    }
}
