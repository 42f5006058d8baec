/*
 * Sets its own height to the sum of the title and tab views' measured heights, skipping any that
 * are GONE. It falls back to the RelativeLayout's own measured height when that sum is zero. It
 * then sets the cover view's height to that total, less 72dp when the extra view is visible or
 * 37dp when it is not.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class UserCenterHeaderLayout extends RelativeLayout {

	
	private View coverView;
	private View titleView;
	private View tabView;
	private View extraView;

	
	public UserCenterHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserCenterHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverView = findViewById(R.id.ihs);
		titleView = findViewById(R.id.ihw);
		tabView = findViewById(R.id.ihx);
		extraView = findViewById(R.id.ikw);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example at density 3: title 300 plus tab 120 gives 420; with the extra view visible the
		// cover gets 420 - 216 = 204.
		int measuredHeight = 0;

		// 高度取标题与标签栏的测量高度之和
		if (titleView.getVisibility() != View.GONE) {
			measuredHeight += titleView.getMeasuredHeight();
		}
		if (tabView.getVisibility() != View.GONE) {
			measuredHeight += tabView.getMeasuredHeight();
		}
		if (measuredHeight == 0) {
			measuredHeight = getMeasuredHeight();
		}

		int diff = DisplayUtils.dipToPixels(PlayerUtils.isViewVisible(extraView) ? 72 : 37);
		// Writes the cover's height into its layout params without requesting layout, after the
		// children were already measured this pass, so the cover picks it up when it is next
		// measured.
		coverView.getLayoutParams().height = measuredHeight - diff;
		setMeasuredDimension(getMeasuredWidth(), measuredHeight);
	}
}
