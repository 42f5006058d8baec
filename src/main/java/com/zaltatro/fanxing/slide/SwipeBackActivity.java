/*
 * Base activity that adds swipe-to-close through SwipeBackHelper. onCreate sets the helper up
 * after the base setup, onPostCreate completes it, and finish plays the same swipe animations used
 * on opening. Subclasses turn the gesture on or off with setSwipeEnabled.
 */
package com.zaltatro.fanxing.slide;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeback.SwipeBackHelper;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.fanxing.base.BaseActivity;

public class SwipeBackActivity extends BaseActivity {
	
	private SwipeBackHelper swipeBackHelper;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.comm_activity_open_swipe, R.anim.comm_activity_exit_swipe);
		swipeBackHelper = new SwipeBackHelper(this);
		this.swipeBackHelper.onActivityCreate();
		getSwipeBackLayout().setAllAreaCanScroll(true); // 设置所有区域可以滑动关闭
		// Passes the tangent of 30 degrees, about 0.577, rather than an angle in degrees.
		getSwipeBackLayout().setDragVerticalAngle(Math.tan(Math.toRadians(30.0))); // 设置垂直滑动的角度
	}
	 
	 @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.swipeBackHelper.onPostCreate();
	}
	 
	 @Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// The null check covers calls made during super.onCreate, before swipeBackHelper is
		// assigned.
		if (v == null && swipeBackHelper != null) {
			return swipeBackHelper.findViewById(id);
		}
		return v;
	}
	 
		public SwipeBackLayout getSwipeBackLayout() {
			return this.swipeBackHelper.getSwipeBackLayout();
		}
		
		/**
		 * Valid only after onCreate, since getSwipeBackLayout needs the helper.
		 */
		public void setSwipeEnabled(boolean enabled) {
			getSwipeBackLayout().setEnableGesture(enabled);
		}
		
		@Override
		public void finish() {
			super.finish();
			overridePendingTransition(R.anim.comm_activity_open_swipe, R.anim.comm_activity_exit_swipe);
		}
}
