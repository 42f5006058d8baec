/*
 * Plays a frame animation while attached, laid out with a positive width, and visible. If XML
 * supplies no drawable, the constructor loads an AnimationDrawable resource and tints it with the
 * skin manager's colour filter. Attach, size and visibility callbacks call startAnimation or
 * stopAnimation. Both act only when the current drawable is an AnimationDrawable, and they toggle
 * it only when its running state differs.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;

public class ChannelScanningImageView extends ImageView {

	public ChannelScanningImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelScanningImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Drawable d = getDrawable();
		// A drawable supplied from the layout is kept as is and is not tinted.
		if (d == null) {
			// The cast throws a ClassCastException if the resource is not an AnimationDrawable.
			AnimationDrawable animationDrawable = (AnimationDrawable) context
					.getResources().getDrawable(R.anim.u);
			animationDrawable.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager.getInstance()
					.getColorFilter());
			setImageDrawable(animationDrawable);
		}
	}

	/**
	 * 启动动画
	 */
	public void startAnimation() {
		// A width of zero means the view is not laid out yet; onSizeChanged calls this again once
		// the width is positive.
		if (getWidth() <= 0 || getVisibility() != VISIBLE) {
			return;
		}
		Drawable d = getDrawable();
		if (d == null || !(d instanceof AnimationDrawable)) {
			return;
		}

		AnimationDrawable animationDrawable = (AnimationDrawable) d;
		// Checking isRunning keeps an animation that is already playing from restarting.
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		Drawable d = getDrawable();
		if (d == null || !(d instanceof AnimationDrawable)) {
			return;
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) d;
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping on detach keeps the animation from running once the view leaves the window.
		stopAnimation();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0)
			startAnimation();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The visibility is that of changedView, which may be an ancestor rather than this view.
		if (visibility == INVISIBLE || visibility == GONE)
			stopAnimation();
		// This runs when the changed view becomes visible; the checks inside startAnimation decide
		// whether it actually starts.
		else
			startAnimation();
	}
}
