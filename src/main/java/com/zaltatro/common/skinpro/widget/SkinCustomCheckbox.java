/*
 * A checkbox whose images come from two fixed drawable resources, with the normal image drawn at
 * 60% alpha. Its colors go through the base class's setColors. applyColors takes its three colors
 * from the current skin, or from fixed color resources when canSkinEnable is false.
 * onFinishInflate loads the drawables and sets the inflated flag, and updateSkin does nothing
 * until that flag is set. The code-only constructor calls onFinishInflate itself, because no
 * inflation follows it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class SkinCustomCheckbox extends AbsSkinCheckBox {

	public SkinCustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pressedDrawable = getResources().getDrawable(R.drawable.remix_btn_off);
		normalDrawable = getResources().getDrawable(R.drawable.remix_btn_on);
		// (int) (255 * .6f) is 153 on the 0 to 255 alpha scale. It is set only on normalDrawable;
		// the bitmap copies below are separate drawables with their own paint.
		normalDrawable.setAlpha((int) (255 * .6f));
		if (pressedDrawable != null && ((BitmapDrawable) pressedDrawable).getBitmap() != null) {
			pressedBitmapDrawable = (Drawable) new BitmapDrawable(getResources(), ((BitmapDrawable) pressedDrawable).getBitmap());
		}
		if (normalDrawable != null && ((BitmapDrawable) normalDrawable).getBitmap() != null) {
			normalBitmapDrawable = (Drawable) new BitmapDrawable(getResources(), ((BitmapDrawable) normalDrawable).getBitmap());
		}
		setButtonDrawable(normalDrawable);
		inflated = true;
	}

	/**
	 * Stays false until onFinishInflate runs, so a skin update that arrives before the drawables
	 * exist is ignored.
	 */
	private boolean inflated = false;

	public SkinCustomCheckbox(Context context) {
		super(context);
		onFinishInflate();
	}

	public void applyColors() {
		int normalColor;
		int selectedColor;
		int pressColor;
		// Normal and pressed share the BASIC_WIDGET color, and only the selected color differs.
		if(canSkinEnable) {
			normalColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
			selectedColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
			pressColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		}else{
			normalColor = getResources().getColor(R.color.skin_basic_widget);
			selectedColor = getResources().getColor(R.color.skin_common_widget);
			pressColor = getResources().getColor(R.color.skin_basic_widget);
		}
		setColors(normalColor, selectedColor, pressColor);
	}

	@Override
	public void updateSkin() {
		if (inflated)
			applyColors();
	}

	public Drawable getNormalDrawable() {
		return normalDrawable;
	}

	/**
	 * Read only at the next applyColors; changing the flag does not recolor the checkbox by
	 * itself.
	 */
	private boolean canSkinEnable = true;
	public void setCanSkinEnable(boolean canSkinEnable){
		this.canSkinEnable = canSkinEnable;
	}
}
