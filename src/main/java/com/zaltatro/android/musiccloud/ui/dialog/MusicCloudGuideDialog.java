/*
 * Shows a pop-up that steers the user to the music cloud backup settings: the constructor inflates
 * the body, wires a close icon that dismisses the dialog and a setting button that reports a click
 * and opens MusicCloudBackupSettingFragment through the owning fragment. The overridden show() and
 * dismiss() notify DataCollector, ignoring any error it throws, and pass the real work to doShow()
 * and doDismiss(). Each show also increments a stored guide-show counter on a worker thread.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudSettingInfo;
import com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.ThreadUtils;

public class MusicCloudGuideDialog extends BaseFragmentDialog {
	private LayoutInflater inflater;

	private View contentView;

	private Button settingButton;

	private ImageView closeButton;

	private ImageView guideImage;

	/**
	 * Owner used to start the settings fragment. It is held for the dialog's whole lifetime.
	 */
	private DelegateFragment fragment;

	public MusicCloudGuideDialog(DelegateFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		// initView runs inside the constructor, so every view field is set before any caller can
		// show the dialog.
		this.initView(context);
	}

	private void initView(Context context) {
		this.setTitleVisible(false);
		this.configWindow(context);
		this.inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and handed to the base dialog by setBodyView
		// below.
		this.contentView = inflater.inflate(R.layout.c23, null, false);
		this.closeButton = (ImageView) contentView.findViewById(R.id.ay_);
		this.setBodyView(contentView);
		this.disableSkin(com.zaltatro.common.R.drawable.musiccloud_pop_dialog_background);
		closeButton.setColorFilter(Color.parseColor("#888888"));
		// Closing goes through the overridden dismiss(), so a close by this icon is also reported
		// to DataCollector.
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void handleClick(View v) {
				MusicCloudGuideDialog.this.dismiss();
			}

			@Override
			public void onClick(View v) {
				// The tracking call is wrapped so that a failure inside DataCollector cannot stop
				// the click from being handled.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});
		this.guideImage = (ImageView) contentView.findViewById(R.id.l_6);
		this.settingButton = (Button) contentView.findViewById(R.id.fgs);
		this.settingButton.setOnClickListener(new View.OnClickListener() {

			public void handleClick(View v) {
				MusicCloudHelper.reportClick("引导弹窗");
				// The dialog itself is not dismissed here; it stays open while the settings
				// fragment is started.
				MusicCloudGuideDialog.this.fragment.startFragment(MusicCloudBackupSettingFragment.class, null);
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});
	}

	public void doShow() {
		super.show();
		// The read-increment-write of the counter runs off the UI thread. For example, a stored
		// count of 2 becomes 3 after this show.
		ThreadUtils.runOnWorkerThread(new Runnable() {

			@Override
			public void run() {
				long count = MusicCloudSettingInfo.getInstance().getGuideShowCount();
				count++;
				MusicCloudSettingInfo.getInstance().setGuideShowCount(count);
			}
		});
	}

	/**
	 * This calls the base dismiss directly, so closing through doDismiss skips the DataCollector
	 * report.
	 */
	public void doDismiss() {
		super.dismiss();
	}

	@Override
	public void dismiss() {
		try {
			DataCollector.getInstance().onDialogDismiss(this);
		} catch (Throwable e) {
		}
		doDismiss();
	}

	@Override
	public void show() {
		// The dialog is shown first and reported afterwards, so the collector is given a dialog
		// that is already visible.
		doShow();
		try {
			DataCollector.getInstance().onDialogShow(this);
		} catch (Throwable e) {
		}
	}
}
