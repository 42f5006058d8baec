/*
 * Dialog with a wheel picker listing the names of the given radio types. It preselects the current
 * type when one is given and reports each selection to the listener as the chosen name.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.common.widget.wheel.PickerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

import java.util.ArrayList;
import java.util.List;

public class RadioTypePickerDialog extends BaseFragmentDialog {
	protected TextView label;
	View contentView;
	private PickerView picker;
	private ArrayList<String> typeNames = new ArrayList<>();
	private OnTypeSelectListener listener;
	List<AIRadioTypeEntity.DataBean> typeList;
	private String selectedType;
	TextView titleView;

	public RadioTypePickerDialog(Context context, List<AIRadioTypeEntity.DataBean> typeList, String type, OnTypeSelectListener listener) {
		super(context);
		label = null;
		this.typeList = typeList;
		this.selectedType = type;
		this.listener = listener;
		// Runs after the fields are assigned, because initPicker reads typeList, selectedType and
		// listener.
		initPicker(getBodyView());
	}

	@Override
	protected View[] createBodyViews() {
		return new View[] { getLayoutInflater().inflate(R.layout.aj, null) };
	}

	@Override
	protected View createTitleView() {
		contentView = getLayoutInflater().inflate(R.layout.gb, null);
		titleView = (TextView) contentView.findViewById(R.id.we);
		titleView.setText("电台类型");
		return contentView;
	}

	private void initPicker(View view) {
		picker = (PickerView) view.findViewById(R.id.enm);
		// typeList must not be null, since the for-each loop dereferences it; an empty list gives
		// an empty picker.
		for (AIRadioTypeEntity.DataBean bean : typeList) {
			typeNames.add(bean.getName());
		}
		picker.setData(typeNames);
		// A null or empty current type leaves the picker's default selection untouched.
		if (!TextUtils.isEmpty(selectedType)) {
			picker.setSelected(selectedType);
		}
		picker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The listener receives the name string, not the DataBean, and is called on every
				// selection.
				listener.onTypeSelected(text);
			}
		});
	}

	public interface OnTypeSelectListener {
		void onTypeSelected(String type);
	}
}
