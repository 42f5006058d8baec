/*
 * Recolors its text and background by state: selected uses the skin's COMMON_WIDGET color with a
 * tinted selected background, pressed uses white text, and otherwise the primary text color over
 * the default background. Colors are read from SkinManager2 at construction and again in
 * updateSkin, and applyStateColors runs on every drawable state change.
 */
package com.zaltatro.android.app.fanxing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SelectableView extends TextView implements SkinAware {
	private int normalTextColor =  SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
	private int pressedTextColor = Color.WHITE;
	private int selectedTextColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
	private Drawable selectedBackground = null;

	public SelectableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs after the framework has updated the pressed and selected state, so applyStateColors
		// sees the new state.
		applyStateColors();
	}

	@Override
	public void updateSkin() {
		resetColors();
		applyStateColors();
	}
	
	private void resetColors() {
		normalTextColor =  SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
		pressedTextColor = Color.WHITE;
		selectedTextColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		// Clearing the cached background makes getSelectedBackground rebuild it with a filter from
		// the new skin color.
		selectedBackground = null;
	}
	
	private Drawable getNormalBackground(){
		return SkinDrawables.getDefaultBackground();
	}

	private void applyStateColors() {
		// Selected wins over pressed, so a pressed, selected view keeps the selected colors.
		if (isSelected()) {
			setTextColor(selectedTextColor);
			setBackgroundDrawable(getSelectedBackground());
		}
		else {
			if (isPressed()) {
				setTextColor(pressedTextColor);
			} else {
				setTextColor(normalTextColor);
			}			
			setBackgroundDrawable(getNormalBackground());
		}
	}

	private Drawable getSelectedBackground() {
		if (selectedBackground == null) {
			selectedBackground = getResources().getDrawable(R.drawable.cnf);
			selectedBackground.setColorFilter(getSkinColorFilter());
		}
		
		return selectedBackground;
	}

	/**
	 * The matrix has zeros in every color column and only constant offsets in the red, green and
	 * blue rows, so each pixel's color is replaced by values taken from the COMMON_WIDGET color
	 * while its alpha is kept, filling the drawable's shape with one color.
	 */
	protected ColorFilter getSkinColorFilter() {
		int tint = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		int r = (tint & 0x00ff0000) / 0xffff;
		int g = (tint & 0x0000ff00) / 0xff;
		int b = tint & 0x000000ff;

		ColorMatrix cm = new ColorMatrix(new float[] { 0, 0, 0, 0, r, 0, 0, 0,
				0, g, 0, 0, 0, 0, b, 0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(cm);
	}
}
