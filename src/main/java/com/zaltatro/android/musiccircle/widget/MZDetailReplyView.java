/*
 * A text label with a trailing arrow icon whose colours follow the skin. initView only attaches
 * the mutated arrow. updateSkin then builds a faint rounded background and tints both the text and
 * the arrow with the secondary text colour.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MZDetailReplyView extends TextView implements SkinAware {
	private Drawable arrowDrawable;

	public MZDetailReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MZDetailReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// mutate keeps the colour filter set in updateSkin on this copy only, not on other views
		// that use the same drawable.
		arrowDrawable = getResources().getDrawable(R.drawable.exi).mutate();
		setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
		setCompoundDrawablePadding(0);
	}

	@Override
	public void updateSkin() {
		GradientDrawable gd = new GradientDrawable();
		// Alpha 13 out of 255 makes the fill about 5% opaque.
		gd.setAlpha(13);
		gd.setColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		// All eight radii are 10dp, so every corner gets the same rounding.
		gd.setCornerRadii(new float[]{
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F),
				DisplayUtils.dpToPx(10.0F)
		});
		setBackgroundDrawable(gd);
		setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
		arrowDrawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_IN);
		// Sets the arrow again so the view shows the filtered drawable; the padding stays 0.
		setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
		setCompoundDrawablePadding(0);
	}
}
