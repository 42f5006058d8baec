/*
 * Button with a rounded-rectangle background filled from the current skin's color, dimming to 30%
 * alpha while pressed, selected or focused. The skin color type is chosen first and the background
 * is built from it, both at construction and on updateSkin.
 */
package com.zaltatro.ktv.android.main.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KtvSkinableCornerButton extends Button implements SkinAware {
	private SkinColorType skinType;

	public KtvSkinableCornerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSkinType();
		updateBackground();
	}

	public KtvSkinableCornerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateSkinType();
		updateBackground();
	}

	private void updateAlpha() {
		// drawableStateChanged runs on each press, select or focus change, so alpha follows the
		// state without extra listeners.
		float alpha = (isPressed() || isSelected() || isFocused()) ? 0.3f : 1f;
		setAlpha(alpha);
	}

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
		updateAlpha();
    }

	private void updateBackground() {
		// Skipped in the layout editor preview, so no skin color is looked up there.
		if (!isInEditMode()) {
			int cornerRadius = getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0);
			int adaptedColor = SkinManager2.getInstance().getColor(skinType);

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(cornerRadius);
			gradientDrawable.setColor(adaptedColor);
			setBackgroundDrawable(gradientDrawable);
		}
	}

	private void updateSkinType() {
		// Custom, default and night skins use the gradient color; all other skins use the common
		// widget color.
		skinType = (SkinUtils.isCustomSkin() || SkinUtils.isDefaultSkin() || SkinUtils.isNightSkin())
				? SkinColorType.GRADIENT_COLOR
				: SkinColorType.COMMON_WIDGET;
	}

	@Override
	public void updateSkin() {
		updateSkinType();
		updateBackground();
	}
}
