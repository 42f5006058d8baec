/*
 * Rounded image view that can hold a width-to-height ratio and shows a skin-coloured placeholder
 * background while it has no image. setRatio stores the ratio and asks for a new layout, and
 * onMeasure then derives the height from the measured width. After each draw the background is
 * cleared if an image exists, or created if there is neither an image nor a background. updateSkin
 * rebuilds a placeholder that is already showing.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class KGHeightAdaptiveImageView extends RoundedImageView implements
		SkinAware {

	private int ratioWidth = 1;
	private int ratioHeight = 1;
	/**
	 * 0 means no ratio is enforced; setRatio makes it positive when both arguments are positive.
	 */
	private float ratio = 0f;
	/**
	 * Eight values, an x and a y radius per corner starting at top-left. Only the first four, the
	 * two top corners, get a radius, so the bottom corners stay square.
	 */
	private final float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private int cornerRadius;

	public KGHeightAdaptiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRadius();
	}

	public KGHeightAdaptiveImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initRadius();
	}

	private void initRadius() {
		// Read as a whole-pixel offset, so any fractional part of the dimension is dropped.
		cornerRadius = getResources().getDimensionPixelOffset(
				R.dimen.ai_read_nav_img_radius);
		cornerRadii[0] = cornerRadius;
		cornerRadii[1] = cornerRadius;
		cornerRadii[2] = cornerRadius;
		cornerRadii[3] = cornerRadius;
	}

	public void setRatio(int ratioWidth, int ratioHeight) {
		this.ratioWidth = ratioWidth;
		this.ratioHeight = ratioHeight;
		// Float division; for example, 16 by 9 gives about 1.78. A ratioHeight of 0 gives infinity
		// and, in onMeasure, a height of 0.
		ratio = this.ratioWidth * 1f / this.ratioHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio > 0) {
			int width = getMeasuredWidth();
			// Height follows width; for example, 320 px wide at 16:9 gives (int)(320 / 1.777...) =
			// 180 px. The width measured by super is kept.
			setMeasuredDimension(width, (int) (width / ratio));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Checked after every draw rather than in the image setters, so any change of image is
		// caught on the next frame.
		updateBackground();
	}

	private void updateBackground() {
		if (getDrawable() != null) {
			setBackground(null);
		} else if (getBackground() == null) {
			applyBackground();
		}
	}

	@Override
	public void updateSkin() {
		// Only a placeholder that is already present is rebuilt with the new skin colour; while an
		// image is shown, the background stays null.
		if (getBackground() != null) {
			applyBackground();
		}
	}

	private void applyBackground() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(cornerRadii);
		int color = SkinManager2.getInstance().getColor(
				SkinColorType.BASIC_WIDGET);
		drawable.setColor(SkinColorUtils.applyAlpha(color, 0.2f));
		setBackgroundDrawable(drawable);
	}
}
