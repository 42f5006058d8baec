/*
 * Relative layout with a rounded 3 dp rectangle background whose fill follows the skin. It uses
 * the label color at rest and the common widget color while pressed, selected or focused. Each
 * state or skin change builds a new GradientDrawable with the current color.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinPressCornerRelativeLayout extends RelativeLayout implements
		SkinAware {
	private int backgroundColor = -1;


	public SkinPressCornerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Starts with the resting label color before any state change is seen.
		backgroundColor = SkinManager2.getInstance().getColor(
				SkinColorType.LABEL);
		applyBackground();
	}

	public SkinPressCornerRelativeLayout(Context context,
                                         AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void updateColor() {
		int newColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
		if (!isPressed() && !isSelected() && !isFocused()) {
			newColor = SkinManager2.getInstance().getColor(SkinColorType.LABEL);
		} else if (!SkinUtils.isDefaultSkin()) {
			newColor = SkinColorUtils.withAlpha(newColor, 0.8f);
		}
		backgroundColor = newColor;
		applyBackground();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateColor();
	}

	private void applyBackground() {
		// dipToPx converts the 3 dp radius to pixels for the current screen.
		int corner = DisplayUtils.dipToPx(3.0F);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(corner);
		gd.setColor(backgroundColor);
		setBackgroundDrawable(gd);
	}

	@Override
	public void updateSkin() {
		updateColor();

	}

}
