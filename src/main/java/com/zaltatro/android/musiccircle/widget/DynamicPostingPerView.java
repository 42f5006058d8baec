/*
 * Presents a row with a custom check box and a message text, where a tap anywhere on the row
 * reports the click and flips the box. The getters hand both children to callers, which set the
 * message and read or change the checked state.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiczone.view.CustomCheckBox;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class DynamicPostingPerView extends LinearLayout {

	private CustomCheckBox checkBox;
	private TextView messageView;

	public DynamicPostingPerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DynamicPostingPerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.cnt, this, true);

		checkBox = (CustomCheckBox) findViewById(R.id.mgl);
		messageView = (TextView) findViewById(R.id.mgm);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().onViewClick(v);
				} catch (Throwable ignored) {}
				// Inverts whatever state the box has at that moment, so repeated taps alternate.
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

	}

	public CustomCheckBox getCheckBox() {
		return checkBox;
	}

	public TextView getMessageTextView() {
		return messageView;
	}

}
