/*
 * A Button whose background is a rounded rectangle filled with the current skin colour. Gradient
 * skins use the gradient colour type and all other skins the common widget type. updateSkin
 * recomputes that type and rebuilds the background. The button drops to 30% alpha while pressed,
 * selected or focused.
 */
package com.zaltatro.android.app.minelist.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 可换肤的圆角按钮
 */
public class SkinableCornerButton extends Button implements SkinAware {

    private SkinColorType colorType;

    public SkinableCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour type must be set first, because applyBackground reads it.
        updateColorType();
        applyBackground();
    }

    public SkinableCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateColorType();
        applyBackground();
    }

    private void updateAlpha() {
        // Runs on every drawable state change, so the alpha returns to 1.0 once none of the three
        // states holds.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applyBackground() {
        // The layout editor preview skips skin lookup and keeps the default background.
        if (isInEditMode()) return;
        Resources resources = getResources();
        int rad = resources.getDimensionPixelSize(R.dimen.o0);
        int color = SkinManager2.getInstance().getColor(colorType);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        setBackgroundDrawable(drawable);
    }

    private void updateColorType() {
        // Any of the three gradient skin kinds selects GRADIENT_COLOR.
        if (SkinUtils.isGradientSkin() || SkinUtils.isGradientThemeSkin() || SkinUtils.isGradientImageSkin()) {
            colorType = SkinColorType.GRADIENT_COLOR;
        } else {
            colorType = SkinColorType.COMMON_WIDGET;
        }
    }

    @Override
    public void updateSkin() {
        updateColorType();
        applyBackground();
    }
}
