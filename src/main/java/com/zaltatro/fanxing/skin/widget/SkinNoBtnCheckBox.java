/*
 * Check box whose text color and single start or end compound drawable follow the checked state,
 * each colored from the skin. Callers store the color types and drawables through
 * setDrawableConfig and setTextColors. refreshDrawables applies the set that matches isChecked
 * whenever setChecked or updateSkin runs, so stored settings appear only after one of those calls.
 */
package com.zaltatro.fanxing.skin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinNoBtnCheckBox extends CheckBox implements SkinAware {
	public static int MODE_NONE = 0;
	public static int MODE_START = 1;
	public static int MODE_END = 2;

	private SkinColorType uncheckedTint;
	private SkinColorType checkedTint;
	private Drawable uncheckedDrawable, checkedDrawable;
	private int drawablePosition = MODE_NONE;
	/**
	 * Square edge in pixels for the drawable. Zero or less means its intrinsic size is used.
	 */
	private int drawableSize;

	private SkinColorType uncheckedTextColor;
	private SkinColorType checkedTextColor;

	public SkinNoBtnCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinNoBtnCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableConfig(int drawablePosition,int widthOrHeight, Drawable uncheckedDrawable, Drawable checkedDrawable,
								  SkinColorType uncheckedTint, SkinColorType checkedTint) {
		this.drawablePosition = drawablePosition;
		// With MODE_NONE only the position is stored and earlier drawables and tints are kept, but
		// applyDrawable then places no drawable.
		if (this.drawablePosition != MODE_NONE) {
			this.uncheckedDrawable = uncheckedDrawable;
			this.checkedDrawable = checkedDrawable;
			this.uncheckedTint = uncheckedTint;
			this.checkedTint = checkedTint;
			this.drawableSize = widthOrHeight;
		}
	}

	public void setTextColors(SkinColorType uncheckedColor, SkinColorType checkedColor) {
		this.uncheckedTextColor = uncheckedColor;
		this.checkedTextColor = checkedColor;
	}

	private void refreshDrawables() {
		if (isChecked()) {
			applyDrawable(checkedTextColor, checkedDrawable, checkedTint);
		} else {
			applyDrawable(uncheckedTextColor, uncheckedDrawable, uncheckedTint);
		}
	}

	private void applyDrawable(SkinColorType color, Drawable drawable, SkinColorType tint) {
		// A null color type leaves the current text color unchanged.
		if (color != null) {
			setTextColor(SkinManager2.getInstance().getColor(color));
		}
		if (drawable != null) {
			// A null tint leaves any filter the drawable already has. The filter is set on the
			// drawable object itself.
			if (tint != null) {
				drawable.setColorFilter(SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(tint)));
			}
			if (drawableSize <= 0) {
				if (drawablePosition == MODE_START) {
					this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				} else if (drawablePosition == MODE_END) {
					this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				}
			} else {
				// setCompoundDrawables needs bounds set beforehand, unlike the intrinsic-bounds
				// variant. For example, a drawableSize of 48 gives a 48x48 box.
				drawable.setBounds(0, 0, drawableSize, drawableSize);
				if (drawablePosition == MODE_START) {
					this.setCompoundDrawables(drawable, null, null, null);
				} else if (drawablePosition == MODE_END) {
					this.setCompoundDrawables(null, null, drawable, null);
				}
			}
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// The checked state is updated first so refreshDrawables picks the matching set.
		super.setChecked(checked);
		refreshDrawables();
	}

	@Override
	public void updateSkin() {
		refreshDrawables();
	}
}
