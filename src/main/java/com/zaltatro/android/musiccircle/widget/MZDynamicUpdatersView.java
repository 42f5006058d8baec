/*
 * Shows a row of overlapping user avatars aligned to the right edge, with one ImageView per user
 * up to a limit set by the width. setDynamics stores the list and requests layout. onMeasure works
 * out the limit from the offered width; updateAvatars then adds or removes child views to match,
 * and places and loads each avatar before the FrameLayout measures them. getData returns the
 * stored list unchanged.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.musiccircle.bean.MainDynamicUpdateAvatarResult;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MZDynamicUpdatersView extends FrameLayout {
	/**
	 * Each avatar starts 20dp left of the one before, so with 26dp avatars, neighbours overlap by
	 * 6dp.
	 */
	private static final int overlapOffset = DisplayUtils.dpToPx(20.0F);
	private static final int avatarSize = DisplayUtils.dpToPx(26.0F);

	private int maxCount;
	private List<MainDynamicUpdateAvatarResult.User> users;

	public MZDynamicUpdatersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxCount = 8;
		users = null;
	}

	public MZDynamicUpdatersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxCount = 8;
		users = null;
	}

	public void setDynamics(ArrayList<MainDynamicUpdateAvatarResult.User> users) {
		this.users = users;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// limit the number of overlapping avatars to what fits in the width
		int w = avatarSize - overlapOffset;
		// Counts how many 20dp steps fit after taking off the first avatar's extra 6dp. For
		// example, 166dp of width gives (166 - 6) / 20 = 8, and 8 avatars span 7 * 20 + 26 =
		// 166dp.
		w = (width - w) / overlapOffset;
		// maxCount follows the current width, never above 8.
		maxCount = Math.min(8, w);
		updateAvatars();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public List<MainDynamicUpdateAvatarResult.User> getData() {
		return users;
	}

	private void updateAvatars() {
		List<MainDynamicUpdateAvatarResult.User> users = this.users;
		if (users == null || users.size() < 1) {
			removeAllViews();
			return;
		}
		if (users.size() > maxCount) {
			// subList is a view of the caller's list; getData still returns the full list.
			users = users.subList(0, maxCount);
		}

		// Children are reused: only the difference is inflated or removed, and removal takes from
		// the front of the child list.
		if (users.size() > this.getChildCount()) {
			int size = users.size() - this.getChildCount();
			for (int i = 0; i < size; ++i)
				addView((ImageView) LayoutInflater.from(getContext()).inflate(R.layout.cpi, null));
		} else if (users.size() < this.getChildCount()) {
			removeViews(0, getChildCount() - users.size());
		}

		int size = getChildCount();
		// User i goes to child size-1-i with a right margin of i steps. The first user therefore
		// sits at the right edge on the last child, which FrameLayout draws on top; the third
		// user, for example, gets a rightMargin of 40dp.
		for (int i = 0; i < size; ++i) {
			ImageView child = (ImageView) getChildAt(size - 1 - i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			// Inflating with a null parent leaves no layout params, so a new FrameLayout one is
			// made.
			if (lp == null) lp = new FrameLayout.LayoutParams(avatarSize, avatarSize);
			lp.width = lp.height = avatarSize;
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			lp.rightMargin = i * overlapOffset;
			child.setLayoutParams(lp);
			com.bumptech.glide.Glide.with(getContext()).load(users.get(i).getPic()).placeholder(R.drawable.euk).into(child);
		}
	}
}
