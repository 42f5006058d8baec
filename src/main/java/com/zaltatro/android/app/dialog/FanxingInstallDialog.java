/*
 * Shows a title-less promotion dialog filled from a FanxingInfo record and stretched to the screen
 * width, with a close button and an install button. Each click goes through onClick, which tracks
 * it and then hands it to onButtonClick. The install path registers a package-added receiver,
 * opens the record's download URL and dismisses the dialog. The receiver keeps running after the
 * dialog closes: once the target package is added and found installed, it marks the record
 * installed, saves it and reports it. Every dismiss marks the record as shown, with the app
 * version and the current time, and saves it.
 */
package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.AppBaseDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FanxingInfoManager;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class FanxingInstallDialog extends AppBaseDialog implements
		android.view.View.OnClickListener {
	public static interface FanxingDialogListener{
		 public void onInstallClicked(View v);
		 public void onCloseClicked(View v);
	}
	
	private FanxingDialogListener listener;
	private FanxingInfoManager.FanxingInfo info;
	private Activity activity;

	/**
	 * info must not be null, because initViews reads its fields without a null check and
	 * saveInstallState does the same on every dismiss.
	 */
	public FanxingInstallDialog(Activity activity, FanxingInfoManager.FanxingInfo info) {
		super(activity);
		this.activity = activity;
		this.info = info;
		
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fanxing_info);
		initViews();
	}
	

	private void initViews(){
		setOnButtonClickListener(false);
		setShowBottomSplitLine(false);
		setCanceledOnTouchOutside(false);
		
		View closeView = findViewById(R.id.fanxing_info_dialog_close);
		closeView.setOnClickListener(this);		
		
		Button button = (Button)findViewById(R.id.fanxing_info_dialog_installation);
		final ImageView topImage=(ImageView)findViewById(R.id.fanxing_info_dialog_top_img);
		
		
		// The button keeps its text from the layout unless the record has a non-empty button flag;
		// in that case the record's button text replaces it.
		if(!TextUtils.isEmpty(info.getButtonFlag())){
			button.setText(info.getButtonText());
		}
			
		button.setOnClickListener(this);
		
		// The top image loads asynchronously through Glide, and if loading fails the bundled
		// default drawable is shown instead.
		com.bumptech.glide.Glide.with(getContext()).load(info.getImageUrl()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(){

			@Override
			public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation)
			{
				topImage.setImageBitmap(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable)
			{
				topImage.setImageResource(R.drawable.fx_app_download_dialog_top_img);
			}
		});
		
		
		TextView titleView = (TextView)findViewById(R.id.fanxing_info_dialog_title);
		TextView contentView = (TextView)findViewById(R.id.fanxing_info_dialog_content);
		titleView.setText(info.getTitle());
		contentView.setText(info.getContent());
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.fanxing_info_dialog_main);
		// The main layout is forced to the full screen width, overriding whatever width the layout
		// file gives it.
		int dialog_width = DisplayUtil.getScreenWidth(getContext());
		ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
		layoutParams.width = dialog_width;
		mainLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * The module instance arrives asynchronously, so the report runs only once the subscription
	 * delivers it. Failures are passed to SimpleErrorAction1.
	 */
	private void reportInstallInfo(final int infoId) {
		FanxingModule.getInstanceAsynchronous().subscribe(new rx.functions.Action1<IFanxingTargetWrapperManager>() {
			@Override
			public void call(IFanxingTargetWrapperManager fanxingTargetWrapperManager) {
				fanxingTargetWrapperManager.getFanxingTargetWrapper().reportFanxingDownloadInfo(KGCommonApplication.getContext(), 2, infoId);
			}
		}, new SimpleErrorAction1());
	}
	
	
	public void onButtonClick(View v)
	{
		int id = v.getId();
		if(id==R.id.fanxing_info_dialog_close){
			if(DebugLog.isDebug){
				DebugLog.log("dialog_log", "点击关闭");
			}
			if(listener!=null){
				listener.onCloseClicked(v);
			}
			BackgroundServiceUtil.trace(new EasyTraceTask(activity, StatisticsKeys.FANXING_DIALOG_CLOSE));
			saveInstallState();
			this.dismiss();
			
		}else if(id==R.id.fanxing_info_dialog_installation){
			if(DebugLog.isDebug){
				DebugLog.log("dialog_log", "点击安装");
			}
			if(listener!=null){
				listener.onInstallClicked(v);
			}
			
			// With no record the trace still fires, carrying "-1" as its id.
			String infoId = info == null ? "-1" : String.valueOf(info.getId());
			BackgroundServiceUtil.trace(new EasyTraceTask(activity, StatisticsKeys.FANXING_DIALOG_INSTALL).setSvar1(infoId));
			waitingInstall = true;
			filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
			// The receiver is registered through BroadcastHelper before the download page opens,
			// so an install that finishes after the dialog is gone is still caught.
			BroadcastHelper.registerReceiver(installReceiver, filter);
			receiverRegistered = true;
			
			DisplayUtils.openDownloadUrl(activity, this.info.getDownloadUrl());
			this.dismiss();

		}
	}
	
	private boolean waitingInstall = false;
	private boolean receiverRegistered = false;
	/**
	 * Receives every package-added broadcast but acts only on the target package, which it matches
	 * by name.
	 */
	private BroadcastReceiver installReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null) return;
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				String appName = intent.getDataString();
				// data 形如 "package:包名"，跳过前 8 个字符即为包名
				if(appName!=null&&appName.length()>8&&appName.substring(8).equals("com.zaltatro.fanxing")){
					if(info!=null){
						// The broadcast alone does not mark the install; the package is looked up
						// again before the record is marked installed, saved, reported and traced.
						if(DisplayUtils.isInstalled(activity, "com.zaltatro.fanxing")){
							info.setInstalled(true);
							FanxingInfoManager.save(info);
							reportInstallInfo(info.getId());
							BackgroundServiceUtil.trace(new EasyTraceTask(activity, StatisticsKeys.FANXING_APP_INSTALLED).setSvar1(String.valueOf(info.getId())));
						}
					}
					// The receiver is unregistered only for the target package, whether or not the
					// record exists. Any other package addition leaves it listening.
					BroadcastHelper.unregisterReceiver(installReceiver);
				}
			}
		}
	};
	private IntentFilter filter;
	/**
	 * Runs on every dismissal, including both click paths, so the shown state is saved however the
	 * dialog goes away. Here the receiver is registered only when a filter has been built and the
	 * registration flag is still false.
	 */
	@Override
	public void dismiss()
	{
		this.saveInstallState();
		
		if(filter !=null && !receiverRegistered)
		BroadcastHelper.registerReceiver(installReceiver, filter);
		
		super.dismiss();
	}


	/**
	 * Records that the dialog was shown, together with the current app version and the show time
	 * in milliseconds, and saves the record through FanxingInfoManager.
	 */
	private void saveInstallState() {
		this.waitingInstall = false;
		info.setShown(true);
		info.setAppVersion(DisplayUtils.getAppVersion(activity));
		info.setLastShowTime(Long.valueOf(System.currentTimeMillis()));
		FanxingInfoManager.save(info);
	}
	
	/**
	 * Click tracking is wrapped so that any Throwable it raises is dropped and the click is still
	 * handled.
	 */
	@Override
	public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
		}
		onButtonClick(v);
	}
}
