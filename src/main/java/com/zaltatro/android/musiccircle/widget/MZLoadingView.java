/*
 * Wraps a loading layout in circle style, sets its colours from resources, and ties its animation
 * to this view's visibility. startLoading and stopLoading drive the animation directly, and
 * hideTip hides the tip text. setVisibility starts the animation when the view becomes visible and
 * stops it on any other change.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.XCommonLoadingLayout;

public class MZLoadingView extends FrameLayout {
	private XCommonLoadingLayout loadingLayout;

	public MZLoadingView(Context context) {
		super(context);
		loadingLayout = null;
		initView();
	}

	public MZLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingLayout = null;
		initView();
	}

	public MZLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadingLayout = null;
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.c3u, this, true);
		loadingLayout = findViewById(R.id.fbx);
		loadingLayout.setCircleStype(true);
		loadingLayout.getLoadingView().setLoadingColors(getResources().getColor(R.color.a6w),
				getResources().getColor(R.color.a6w),
				getResources().getColor(R.color.a6v),
				getResources().getDrawable(R.drawable.lv));
		loadingLayout.setViewType(3);
	}

	/**
	 * Both the layout and its tip view are null-checked first, so a missing tip is ignored.
	 */
	public void hideTip() {
		if (loadingLayout != null && loadingLayout.getTipView() != null) {
			loadingLayout.getTipView().setVisibility(View.GONE);
		}
	}

	public void startLoading() {
		if (loadingLayout != null) {
			loadingLayout.startAnim();
		}
	}

	public void stopLoading() {
		if (loadingLayout != null) {
			loadingLayout.stopAnim();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Compared before super.setVisibility changes it, so the animation is toggled only on a
		// real change; setting VISIBLE twice, for example, starts it once.
		boolean changed = visibility != getVisibility();
		super.setVisibility(visibility);
		if (!changed) return;
		// Covers calls that arrive before initView has found the layout.
		if (loadingLayout == null) return;
		if (visibility == VISIBLE) loadingLayout.startAnim();
		else loadingLayout.stopAnim();
	}
}
