/*
 * Shows a count as a small pill-shaped label whose text color and 10%-alpha background follow the
 * skin's widget color. setCount sets padding, corner radius, text size and text, then applies the
 * colors; updateSkin, from SkinAware, reloads and reapplies the colors when the skin changes.
 */
package com.zaltatro.android.musiccloud.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MusicCloudUploadCountTextView extends TextView implements SkinAware {
	private int backgroundColor;

	private int textColor;

	private GradientDrawable background;

	private int cornerRadius;

	private ViewGroup.LayoutParams layoutParams;

	public MusicCloudUploadCountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initDrawable();
	}

	private void initDrawable() {
		// One drawable is created here and reused for every style change.
		background = new GradientDrawable();
		this.setGravity(Gravity.CENTER);
	}

	public void setCount(String count) {
		this.loadSkinColors();
		// Padding and corner radius are both 7 dp, so a single-line label gets rounded ends.
		this.setPadding(DisplayUtils.dpToPx(7.0f), 0, DisplayUtils.dpToPx(7.0f), 0);
		this.cornerRadius = DisplayUtils.dpToPx(7.0f);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		this.setText(count);
		applyStyle();
	}

	private void loadSkinColors() {
		backgroundColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.COMMON_WIDGET, 0.10f);
		textColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
	}

	private void applyStyle() {
		this.background.setColor(backgroundColor);
		this.background.setCornerRadius(cornerRadius);
		this.setTextColor(textColor);
		if (layoutParams != null) {
			this.setLayoutParams(layoutParams);
		}
		// setBackground exists only from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			this.setBackground(background);
		} else {
			this.setBackgroundDrawable(background);
		}
	}

	/**
	 * This reuses the corner radius from the last setCount; before any setCount the radius is 0,
	 * giving square corners.
	 */
	@Override
	public void updateSkin() {
		this.loadSkinColors();
		this.applyStyle();
		this.invalidate();
	}
}
