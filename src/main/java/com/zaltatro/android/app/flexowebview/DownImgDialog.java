/*
 * Shows a dialog with no title and no buttons, holding a single "save photo" row. Tapping the row
 * runs the caller's listener and then dismisses. A separate button inside the row only dismisses.
 * Both click handlers report to DataCollector first and ignore any Throwable from it, so a
 * tracking failure never blocks the click.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

public class DownImgDialog extends BaseFragmentDialog {

	public DownImgDialog(Context context, View.OnClickListener listener) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against the dialog layout for its layout params but not attached; addBodyView
		// attaches it below.
		View bodyView = inflater.inflate(
				R.layout.kg_kuqun_chat_dialog_item, getLayout(), false);

		TextView tvContent = (TextView) bodyView.findViewById(R.id.textViewContent);
		// Row height and text size come from the dialog dimension resources and replace the values
		// from the layout.
		tvContent.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.dialog8_row_height);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.dialog8_bottom_area_text_size));
		tvContent.setText(R.string.player_menu_save_photo);

		Button button = (Button) bodyView.findViewById(com.zaltatro.android.remix.R.id.cj4);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				dismissOnClick(v);
			}

			public void dismissOnClick(View v) {
				dismiss();
			}
		});

		//去掉标题
		setTitleVisible(false);

		bodyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}

			public void handleClick(View v) {
				// The listener runs before dismiss, so it is called while the dialog is still
				// showing.
				listener.onClick(v);
				dismiss();
			}
		});

		setButtonMode(MODE_NONE);

		addBodyView(bodyView);
		setmBodyAreaNoPadding();
		goneBodyDivider();	//去掉body上方的线
	}

}
