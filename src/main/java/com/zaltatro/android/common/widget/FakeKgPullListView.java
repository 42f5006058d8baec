/*
 * Treats the slide header as a plain view and sets its layout height directly.
 * setDefaultSlideHeaderViewHeight records a minimum height and applies it. setHeaderHeight tracks
 * whether the header is pulled past that minimum and raises smaller heights to it. The pull and
 * scroll checks read the first child and the header's parent scroll, so they need at least one
 * child and a header that has a parent.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * setSlideHeaderView只保存头部视图，头部高度由本类直接调整，不低于默认高度。
 */

public class FakeKgPullListView extends KGPullListView {

	/**
	 * A value of -1 means no default is set, and setHeaderHeight then applies no lower bound.
	 */
	int defaultHeaderHeight = -1;

	public FakeKgPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSlideHeaderView(View view) {
		// Only stores the reference; the base implementation is not called.
		slideHeaderView = view;
	}

	@Override
	public void setDefaultSlideHeaderViewHeight(int height) {
		// Negative heights are ignored, and so is a call made before setSlideHeaderView, which
		// leaves the default unchanged.
		if (height < 0)
			return;
		if (slideHeaderView == null)
			return;
		defaultHeaderHeight = height;
		ViewGroup.LayoutParams params = slideHeaderView.getLayoutParams();
		height = defaultHeaderHeight;
		params.height = height;
		if (slideHeaderView != null) {
			slideHeaderView.setLayoutParams(params);
			slideHeaderView.invalidate();
		}
	}
	@Override
	protected void setHeaderHeight(final int newHeight) {
		if (newHeight < 0) {
			return;
		}
		if (slideHeaderView == null) {
			return;
		}
		// For example, with a default of 100: a height of 120 marks the header pulled, 80 clears
		// the flag, and exactly 100 leaves it as it was.
		if (newHeight > defaultHeaderHeight && (!headerPulled)) {
			headerPulled = true;
		} else if (newHeight < defaultHeaderHeight && headerPulled) {
			headerPulled = false;
		}

		ViewGroup.LayoutParams params = slideHeaderView.getLayoutParams();
		int h = newHeight;
		// Heights below the default are raised to it, so with a default of 100 a request for 80
		// sets 100.
		if (defaultHeaderHeight != -1 && newHeight < defaultHeaderHeight) {
			h = defaultHeaderHeight;
		}
		params.height = h ;
		if (slideHeaderView != null) {
			slideHeaderView.setLayoutParams(params);
			slideHeaderView.invalidate();
		}
	}

	@Override
	protected int getCurSlideHeaderViewHeight() {
		// Returns the layout-param height, which can be a negative constant such as WRAP_CONTENT
		// if no height was ever set.
		return slideHeaderView.getLayoutParams().height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sets the inherited measured flag before the base measurement runs.
		measured = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		
	}

	@Override
	protected int getDefaultHeaderHeight() {
		return defaultHeaderHeight;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutparams) {
		
		super.setLayoutParams(layoutparams);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return super.getLayoutParams();
	}

	@Override
	protected View getHeaderView() {
		return slideHeaderView;
	}

	@Override
	protected boolean isReadyForPull() {
		// Pulling is possible only when the header's parent is not scrolled and the first child's
		// top is at 0.
		return ((View)slideHeaderView.getParent()).getScrollY()==0 && getFirstItem().getTop() == 0;
	}

	@Override
	protected View getFirstItem() {
		return getChildAt(0);
	}

	@Override
	protected boolean isListScrolled() {
		// The list counts as scrolled once the first child's top is above the view's top edge.
		return getChildAt(0).getTop()<0;
	}

	@Override
	protected boolean isFake() {
		return true;
	}
	public boolean isHeaderMinimized(){
		// Compares the laid-out height, not the layout-param height.
		return slideHeaderView.getHeight() <= defaultHeaderHeight;
	}
}
