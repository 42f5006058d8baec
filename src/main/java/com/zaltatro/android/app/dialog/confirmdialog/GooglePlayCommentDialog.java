/*
 * Prompts the user to rate the app in the Google Play store and traces show, rate and refuse
 * events. Callers check shouldShowRateDialog first. show goes through showDialog, which stores the
 * shown flag in SettingPreferences so that check returns false afterwards. The positive button
 * opens this app's own store listing by launching the store app's URL handler directly.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 添加Google play 评论引导
 */
public class GooglePlayCommentDialog extends AppBaseDialog {
	
	private String marketPackage = "com.android.vending";
	private Context context;
	
	public GooglePlayCommentDialog(Context context) {
		super(context);
		this.context	=	context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_google_play_comment_activity);
		TextView messageText = (TextView) findViewById(R.id.message_text);
		messageText.setText("五星酷狗五星服务，希望您为酷狗投上五星好评！");
		setTitleText("给酷狗好评");
		positiveButton.setText("去评分");
		negativeButton.setText("残忍的拒绝");
		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onPositiveClick(View v) {
		super.onPositiveClick(v);
		
		// Uses the host app's package name, so the store opens this app's own listing.
		openMarketPage(context.getPackageName());
		
		BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.GOOGLE_PLAY_COMMENT_RATE));
	}
	
	@Override
	protected void onNegativeClick(View v) {
		super.onNegativeClick(v);
		BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.GOOGLE_PLAY_COMMENT_REFUSE));
	}
	
	private void openMarketPage(String packageName) {
		// Starts from the store app's launch intent; when the store has none, for example when it
		// is not installed, the method returns without opening anything.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(marketPackage);
        ComponentName comp = new ComponentName(marketPackage, "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        if(intent==null){
            return;
        }
        intent.setComponent(comp);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
	}
	
	public void showDialog() {
	    super.show();
		
		// This flag makes shouldShowRateDialog return false on later checks, so the prompt appears
		// once while the preference is kept.
		SettingPreferences.getInstance().setShowGoolePlayComment(true);
		
		BackgroundServiceUtil.trace(new EasyTraceTask(context,EasyTraceEvent.GOOGLE_PLAY_COMMENT_SHOW));
	}
	
	public boolean shouldShowRateDialog(){
		// All four must hold: the store app is installed, the prompt was never shown, the config
		// value GOOGLE_PLAY_COMMENT_ENABLED equals "1", and at least three days have passed since
		// install. 3 * 24 * 3600 is 259200 as an int; multiplying by 1000l makes 259,200,000 ms in
		// long arithmetic.
		return  DisplayUtils.isInstalled(context,marketPackage) 
				&& SettingPreferences.getInstance().isShowGoolePlayComment() == false
				&& ConfigManager.getInstance().getConfig(AppConstants.GOOGLE_PLAY_COMMENT_ENABLED).equals("1")
				&& 	System.currentTimeMillis() -SettingPreferences.getInstance().getInstallDate() >=3 * 24 * 3600 * 1000l;
	}

	@Override
	public void show() {
	    // Overriding show sends every display through showDialog's flag and trace before data
	    // collection.
	    showDialog();
		try{
			DataCollector.getInstance().onDialogShow(this);
		}catch (Throwable e){}
	}
}
