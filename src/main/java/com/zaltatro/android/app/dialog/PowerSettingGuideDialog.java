/*
 * Shows a guide dialog whose text points the user to power settings, with one button that opens
 * settings and one that closes the dialog. A show listener reports a statistic each time the
 * dialog appears. The settings button opens the battery usage screen when an activity can handle
 * it, falls back to general system settings otherwise, and leaves the dialog open.
 */
package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PowerSettingGuideDialog extends CommonDialog implements
		DialogInterface.OnShowListener, View.OnClickListener{

	public PowerSettingGuideDialog(Activity activity) {
		super(activity);

		setupView(activity);
	}

	
	private void setupView(Context context) {
		// A ColorDrawable with value 0 makes the window background fully transparent, so only the
		// inflated layout is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.lx);
		TextView tvGuide = (TextView) this.findViewById(R.id.a3s);
		tvGuide.setText(context.getResources().getString(com.zaltatro.common.R.string.oppo_setting_guide_1));
		findViewById(R.id.a3r).setOnClickListener(this);
		findViewById(R.id.a3q).setOnClickListener(this);
		
		// The dialog registers itself as its own show listener so that onShow can report.
		this.setOnShowListener(this);
	}
	
	public void handleClick(View v) {
		switch (v.getId()) {
		case R.id.a3q:
			openPowerSettings(getContext());
			// The click statistic is traced after the settings activity has been started.
			BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.POWER_GUIDE_SETTINGS_CLICK));
			break;
		case R.id.a3r:
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
	private void openPowerSettings(Context context) {
		if(context == null) {
			return;
		}
		Intent executeIntent = new Intent();
		executeIntent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);//电池使用情况
		
		Intent settingIntent =new Intent();
		settingIntent.setAction(android.provider.Settings.ACTION_SETTINGS);//系统设置
		
		// Both branches start the activity from the application context, which is not an Activity,
		// so FLAG_ACTIVITY_NEW_TASK is added to allow the launch.
		if(DisplayUtils.canResolveActivity(context, executeIntent)){
			executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(executeIntent);
		}else {
			settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(settingIntent);
		}
	}


	@Override
	public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
		this.handleClick(v);
	}


	@Override
	public void onShow(DialogInterface dialog) {
		BackgroundServiceUtil.trace(new StatisticsEvent(getContext(), EasyTraceEvent.POWER_GUIDE_SHOW));
	}

}
