/*
 * Inflates a fixed layout and puts a mutated copy of an icon drawable into its image view. Later
 * state changes to that drawable then stay on this copy and do not spread to other users of the
 * same resource.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

public class LiveDynamicEntryButton extends LinearLayout {
	public LiveDynamicEntryButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LiveDynamicEntryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.coy, this, true);
		ImageView imageView = findViewById(R.id.ay4);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.di1).mutate());
	}
}
