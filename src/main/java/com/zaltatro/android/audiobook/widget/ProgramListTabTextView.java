/*
 * Tab label whose text color and size follow its selected state, using the skin's headline or
 * secondary text color. It re-reads that color when the skin changes.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class ProgramListTabTextView extends TextView implements SkinAware {
	public ProgramListTabTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgramListTabTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (isSelected()) {
			this.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.HEADLINE_TEXT));
			// getDimension already returns pixels, so the size is set in PX units to avoid scaling
			// it a second time.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.ek));
		} else {
			this.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.SECONDARY_TEXT));
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.ep));
		}
	}

	@Override
	public void updateSkin() {
		// Only the color is refreshed here; the size set by setSelected is kept.
		if (isSelected()) {
			this.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.HEADLINE_TEXT));
		} else {
			this.setTextColor(SkinManager2.getInstance().getColor(
					SkinColorType.SECONDARY_TEXT));
		}

	}
}
