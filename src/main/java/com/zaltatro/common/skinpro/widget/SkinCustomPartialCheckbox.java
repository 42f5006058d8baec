/*
 * A checkbox with three looks, checked, unchecked and partial, each a separate drawable loaded
 * after inflation. The checked and partial images are tinted with the skin's COMMON_WIDGET color,
 * and the unchecked image with BASIC_WIDGET at 60% alpha. updateSkin applies these filters again
 * to the same drawable objects. setChecked and setPartial choose the button image, and every call
 * to setChecked clears the partial flag.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class SkinCustomPartialCheckbox extends CheckBox implements SkinAware {

	public SkinCustomPartialCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkedDrawable = getResources().getDrawable(R.drawable.remix_btn_on);
		partialDrawable = getResources().getDrawable(R.drawable.kg_btn_check_partial_default_new);
		normalDrawable = getResources().getDrawable(R.drawable.kg_btn_check_on_default_new);
		applyColorFilters();
		setButtonDrawable(isChecked() ? checkedDrawable : normalDrawable);
	}

	private Drawable checkedDrawable;
	private Drawable normalDrawable;
	private Drawable partialDrawable;
	private boolean partial;

	public void applyColorFilters() {
		int normalColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		int checkedColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);

		ColorFilter normalFilter = SkinManager2.getInstance().getColorFilter(normalColor);
		ColorFilter checkedFilter = SkinManager2.getInstance().getColorFilter(checkedColor);
		// The drawables are null until onFinishInflate, so an earlier updateSkin tints nothing.
		if (checkedDrawable != null)
			checkedDrawable.setColorFilter(checkedFilter);
		if (partialDrawable != null)
			partialDrawable.setColorFilter(checkedFilter);
		if (normalDrawable != null) {
			normalDrawable.setColorFilter(normalFilter);
			// 255 * .6f gives an alpha of 153, set again on every skin update.
			normalDrawable.setAlpha((int) (255 * .6f));
		}

	}

	@Override
	public void setChecked(boolean checked) {
		// Before onFinishInflate the drawables are still null; onFinishInflate later picks the
		// image from isChecked().
		super.setChecked(checked);
		partial = false;
		if (checked) {
			setButtonDrawable(checkedDrawable);
		} else {
			setButtonDrawable(normalDrawable);
		}
	}

	public void setPartial() {
		// Calls super.setChecked so the override above does not clear partial or swap the image;
		// isChecked() returns false while the partial image is shown.
		super.setChecked(false);
		partial = true;
		setButtonDrawable(partialDrawable);
	}

	@Override
	public void updateSkin() {
		applyColorFilters();
	}
}
