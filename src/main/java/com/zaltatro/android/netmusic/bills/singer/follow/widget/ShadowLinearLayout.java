/*
 * A LinearLayout that paints a rounded card with a soft shadow behind its children, using one
 * ShadowDrawable whose fill follows the current skin. initShadow sets the 8 dp corners, 12 dp blur
 * and 2 dp downward offset once; updateSkin recolors the card and redraws it.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.bills.singer.follow.drawable.ShadowDrawable;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 带阴影的LinearLayout
 */

public class ShadowLinearLayout extends LinearLayout implements SkinAware {

	private int rawWidth, rawHeight;

	public float getDy() {
		// Returns the drawable's vertical inset, blur plus dy, which is 12 dp plus 2 dp converted
		// to pixels.
		return shadowDrawable.getOffsetY();
	}

	public int getRawHeight() {
		return rawHeight;
	}

	public int getRawWidth() {
		return rawWidth;
	}

	public ShadowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShadow();
	}

	public ShadowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShadow();
	}

	private void initShadow() {
		// Canvas shadow layers on shapes are not rendered under hardware acceleration on many
		// Android versions, so a software layer is needed.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
		// ViewGroups skip draw by default; without this call the overridden draw and its shadow
		// would never run.
		setWillNotDraw(false);

		shadowDrawable = new ShadowDrawable();
		shadowDrawable.setCornerRadius(DisplayUtils.dpToPx(8.0f));
		shadowDrawable.setShadow(DisplayUtils.dpToPx(12.0f), 0, DisplayUtils.dpToPx(2.0f), 0x19000000);
		updateShadowColor();
	}

	private ShadowDrawable shadowDrawable;

	private void updateShadowColor() {
		if (shadowDrawable != null) {
			shadowDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK, 0.95f));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both values stay 0 until the first size change.
		rawWidth = w;
		rawHeight = h;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing the card first keeps the children on top of it.
		shadowDrawable.draw(canvas);
		super.draw(canvas);
	}

	@Override
	public void updateSkin() {
		updateShadowColor();
		invalidate();
	}
}
