/*
 * Looks up the loading area, the fee area and the fee button once the layout is inflated, and
 * exposes them to callers.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.R;

public class MvFeeView extends FrameLayout {
	private View feeButton;
	private View feeView;
	private View loadingView;

	public MvFeeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation, so the getters return null before this runs.
		initViews();
	}

	private void initViews() {
		loadingView = findViewById(R.id.i6e);
		feeView = findViewById(R.id.i6n);
		feeButton = findViewById(R.id.i6o);
	}

	public View getLoadingView() {
		return loadingView;
	}

	public View getFeeView() {
		return feeView;
	}

	/**
	 * Must be called after inflation; before that, feeButton is null and this call throws.
	 */
	public void setOnFeeBtnClick(View.OnClickListener listener){
		feeButton.setOnClickListener(listener);
	}
}
