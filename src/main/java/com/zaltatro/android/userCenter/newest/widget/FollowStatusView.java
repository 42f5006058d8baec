/*
 * Shows a follow button whose label, text color and rounded background come from an integer follow
 * state and the current skin colors. setFollowStatus stores the state and builds a new
 * GradientDrawable on every call. updateSkin replays the stored state, so the colors are read
 * again from SkinManager2 after a skin change.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;

public class FollowStatusView extends KGTransTextView implements SkinAware {

	private int followStatus;

	public FollowStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public FollowStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Starts at -1, which falls to the else branch, so a new view shows the unfollowed "关注"
		// style until a real state is set.
		setFollowStatus(-1);
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;

		GradientDrawable drawable = new GradientDrawable();
		// States 1 and 3 get an outline only: a 1dp stroke at 30% alpha and no fill. Any other
		// value, including 0 and -1, gets a solid fill.
		if (followStatus == 1) {
			setText("已关注");
			setTextColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.3F));
			drawable.setStroke(DisplayUtils.dip2px(1.0F), SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.3F));
		} else if (followStatus == 3) {
			setText("互相关注");
			setTextColor(SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.3F));
			drawable.setStroke(DisplayUtils.dip2px(1.0F), SkinColorUtils.getAlphaColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.3F));
		} else {//没有关注
			setText("关注");
			// -1 as a color int is 0xFFFFFFFF, opaque white, which contrasts with the solid
			// COMMON_WIDGET fill below.
			setTextColor(-1);
			drawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
		}

		// The 13dp corner radius is applied in every branch.
		drawable.setCornerRadius(DisplayUtils.dip2px(13.0F));
		setBackgroundDrawable(drawable);
	}

	@Override
	public void updateSkin() {
		// Rebuilding from the stored state is what makes the skin change take effect.
		setFollowStatus(this.followStatus);
	}
}
