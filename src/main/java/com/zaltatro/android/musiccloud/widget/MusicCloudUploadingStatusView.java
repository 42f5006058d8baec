/*
 * Shows an icon and an upload count in a pressable layout, hiding itself when the count is zero or
 * less. setUploadingStatus picks the icon for status 1 or 2; status 1 starts an endless bounce of
 * the icon, and any other status stops it. stopAnimation also switches animation off, so a later
 * status of 1 does not bounce until enableAnimation is called, which restarts the bounce if the
 * status is 1.
 */
package com.zaltatro.android.musiccloud.widget;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransLinearLayout;

public class MusicCloudUploadingStatusView extends KGPressedTransLinearLayout {
	private ImageView iconImageView;

	private TextView countTextView;

	private int uploadingStatus;

	private AnimatorSet bouncerAnimatorSet;

	/**
	 * Width used for counts above 99: the title bar icon width plus 20 dp.
	 */
	private int LONG_LENGTH;

	private int SHORT_LENGTH;

	/**
	 * Pixel distance of the bounce, taken from dimension a_q.
	 */
	private int bounceHeight;

	private boolean animationEnabled = true;

	private Context context;

	public MusicCloudUploadingStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initViews();
	}

	public void setUploadingNum(int uploadingNum) {
		if (uploadingNum > 0) {
			// Counts above 999 are capped in the text: 1500 shows "999+" and 42 shows "42".
			String count = uploadingNum > 999 ? "999+" : uploadingNum + "";
			countTextView.setText(count);
			this.setVisibility(View.VISIBLE);
			updateWidth(uploadingNum);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	// 根据计数调整view宽度
	private void updateWidth(int uploadingNum) {
		// The cast assumes a RelativeLayout parent. While the view has no layout params, the width
		// is left unchanged.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		if (lp != null) {
			// The switch to the wide size happens above 99: 100 gets LONG_LENGTH and 99 gets
			// SHORT_LENGTH.
			if (uploadingNum > 99) {
				lp.width = LONG_LENGTH;
			} else {
				lp.width = SHORT_LENGTH;
			}
			setLayoutParams(lp);
		}
	}

	public void setUploadingStatus(int uploadingStatus) {
		this.uploadingStatus = uploadingStatus;
		if (this.uploadingStatus == 1) {
			startBounce();
		} else {
			stopAnimation();
		}
		setUploadingStatusView(uploadingStatus);
	}

	private void setUploadingStatusView(int uploadingStatus) {
		// Status values other than 1 or 2 keep whatever icon is already shown.
		if (uploadingStatus == 2) {
			iconImageView.setImageResource(R.drawable.eos);
		} else if (uploadingStatus == 1) {
			iconImageView.setImageResource(R.drawable.eov);
		}
	}

	public int getUploadingStatus() {
		return uploadingStatus;
	}

	public void startBounce() {
		if (!animationEnabled) {
			return;
		}
		// A running bounce is left alone; otherwise a fresh AnimatorSet is built on each start.
		if (bouncerAnimatorSet != null && bouncerAnimatorSet.isRunning()) {
			return;
		}
		buildAnimator();
		bouncerAnimatorSet.start();
	}

	public void enableAnimation() {
		animationEnabled = true;
		if (uploadingStatus == 1) {
			startBounce();
		}
	}

	public void stopAnimation() {
		animationEnabled = false;
		// Resets the offset so the icon is not left partway through a bounce.
		iconImageView.setTranslationY(0);
		if (bouncerAnimatorSet != null) {
			bouncerAnimatorSet.cancel();
		}
	}

	private void buildAnimator() {
		bouncerAnimatorSet = new AnimatorSet();
		// One 1000 ms cycle: the icon rises to -bounceHeight at the halfway point, jumps to
		// +bounceHeight at 0.51, then returns to 0, and the cycle repeats forever.
		Keyframe startTranslateY = Keyframe.ofFloat(0f, 0);
		Keyframe firstHalf = Keyframe.ofFloat(0.5f, -bounceHeight);
		Keyframe secondHalfBegin = Keyframe.ofFloat(0.51f, bounceHeight);
		Keyframe endTranslateY = Keyframe.ofFloat(1.0f, 0);
		PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofKeyframe("translationY", startTranslateY, firstHalf,
				secondHalfBegin, endTranslateY);
		ObjectAnimator bouncer = ObjectAnimator.ofPropertyValuesHolder(iconImageView, pvhTranslate);
		bouncer.setRepeatCount(ObjectAnimator.INFINITE);
		bouncer.setDuration(1000);

		bouncerAnimatorSet.play(bouncer);
	}

	private void initViews() {
		// Both widths are computed once here from resources and then used by updateWidth.
		SHORT_LENGTH = context.getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.common_title_bar_icon_width);
		LONG_LENGTH = SHORT_LENGTH + DisplayUtil.dpToPx(context, 20.0f);
		setGravity(Gravity.CENTER);
		bounceHeight = context.getResources().getDimensionPixelOffset(R.dimen.a_q);
		LayoutInflater.from(context).inflate(R.layout.art, this, true);
		iconImageView = (ImageView) findViewById(R.id.i2g);
		countTextView = (TextView) findViewById(R.id.i2h);
	}
}
