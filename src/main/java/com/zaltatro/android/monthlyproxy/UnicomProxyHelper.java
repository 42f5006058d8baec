/*
 * Fetches and parses a server response off the main thread, then decides whether to show one of
 * the two Unicom dialogs and which one. showActiveDialog raises the static dialogShowing guard and
 * parses a response keyed by TimeWindowUtils' window key on BackgroundExecutor. For accepted codes
 * it posts to a main-thread handler, which shows the intro dialog offline or on Wi-Fi and the
 * proxy dialog otherwise. The static secondDialog flag, set through setSecondDialog, is passed to
 * the dialogs and delays the post by one second. showProxyDialog runs a similar fetch that clears
 * the UNICOM_DIALOG_FLAG state and updates a settings flag.
 */
package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomPrefs;
import com.zaltatro.common.business.unicom.UnicomStatTask;
import com.zaltatro.common.business.unicom.entity.UnicomResponse;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.business.unicom.protocol.UnicomResponseParser;
import com.zaltatro.common.business.unicom.util.TimeWindowUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StateKeys;
import com.zaltatro.common.utils.StateStore;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class UnicomProxyHelper {
	/**
	 * Prevents overlapping dialogs. It is set true before the fetch and reset to false on every
	 * path that ends without a shown dialog, and also by each dialog's dismiss listener.
	 */
	private static  boolean dialogShowing=false;
	/**
	 * Static, so it applies to every later showActiveDialog until changed; it is read again on the
	 * main thread when the handler builds the dialog.
	 */
	private static  boolean secondDialog=false;
	public static int retryLimit = 15;
	public static void showProxyDialog(Context context, final boolean isShowProxy) {
        // Returns at once when PreferenceManager2 reports available, before any handler or
        // background work is created.
        if(PreferenceManager2.getInstance().isAvailable()){
            return ;
        }
		final Handler mainHandler = new SafeHandler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				if (what != 1) {
					switch (what) {
					case 2:
						break;
					}
				} else {
					if (dialogShowing)
						return;
				}
			}
		};
		// When isShowProxy is true, only message 1 is posted, and both the flow check and the
		// fetch are skipped. Otherwise a disabled flow clears the dialog flag and stops here.
		if (isShowProxy) {
			mainHandler.sendEmptyMessage(1);
			return;
		}else{
	        if (!UnicomFlowHelper.isFlowEnabled()){
	        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
	            return;
	        }
		}
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// An empty window key aborts with the dialog flag cleared; the same flag is also
				// cleared on the null-response and empty-code path below.
				String requestId = TimeWindowUtils.getWindowKey();
				if (TextUtils.isEmpty(requestId)) {
		        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
					return ;
				}
				// Read before the blocking parse, so the later check uses the flow state from
				// before the request.
				boolean isFlowEnabled = UnicomFlowHelper.isFlowEnabled();
				UnicomResponseParser parser = new UnicomResponseParser();
				UnicomResponse response = parser.parse(requestId, null);
				if(DebugLog.enabled && response != null)
					DebugLog.d("showActiveDialog", response.getCode());
				if (response != null && !TextUtils.isEmpty(response.getCode())) {
					String code = response.getCode();
					// Message 1 is sent only if all of these hold: active_dialog_show is true
					// (default true), the code is one of the two listed, an access token exists,
					// and flow was enabled. A missing token clears the flag and returns before the
					// settings branch.
					if (UnicomPrefs.getInstance().getBoolean("active_dialog_show", true) &&
							(code.equals("40307") || code.equals("090307"))) {
						if(TextUtils.isEmpty(UnicomPrefs.getInstance().getAccessToken())) {
							if(DebugLog.enabled)
								DebugLog.d("showActiveDialog", "AccessToken is empty.");
				        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
							return ;
						}
						if(isFlowEnabled) {
							mainHandler.sendEmptyMessage(1);
						}
					}
					// Both branches clear UNICOM_DIALOG_FLAG. Only when the first-start setting is
					// off and the state is 7 is the try-cancel setting set to false after its
					// message, so that message goes out once.
					SettingPreferences sp = SettingPreferences.getInstance();
					if (sp.isUncShowFirstStartDialog()) {
			        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
					}
					else {
			        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
						if (response.getState() == 7) {
							if (sp.isUncShowTryCancelDialog()) {
								mainHandler.sendEmptyMessage(2);
								sp.setUncShowTryCancelDialog(false);
							}
						}
					}
				}
				else {
		        	StateStore.putBoolean(StateKeys.UNICOM_DIALOG_FLAG, false);
				}
			}
		});
		
	}



	public static void showActiveDialog(final Context context) {
		// Does nothing while a dialog is pending or shown, or while no network is available.
		if (dialogShowing)
			return;
		if (!NetworkUtils.isNetworkAvailable(context))
			return;
		final Handler mainHandler = new SafeHandler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Starts true and becomes false only if show() throws, so the final assignment
				// releases the guard when showing failed.
				boolean shown = true;
				StatisticsManager.record(new UnicomStatTask(context, 1));

				// 无网络或WIFI环境下，展示介绍对话框
				if (!NetworkUtils.isNetworkAvailable(context) || NetworkUtils.isWifi(KGCommonApplication.getContext())) {
					UnicomIntroDialog dialog = new UnicomIntroDialog(context, secondDialog);
					StatisticsManager.record(new UnicomStatTask(KGCommonApplication.getContext(), 50));

					if(!secondDialog)
						BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_INTRO_DIALOG_SHOW));
					// Releases the guard and resets the login type to 0 however the dialog is
					// closed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
						    dialogShowing=false;
							if (DebugLog.enabled) DebugLog.log("unicom","dismiss");
							UserPrefs.setLoginType(0);
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					try {
					    dialog.show();
					} catch (Exception e) {
					    DebugLog.e(e);
					    shown = false;
					}
					// On a second round, getDialogAutho is set false and SecondProxyDialogTime is
					// set to 0, even if show() failed.
					if(secondDialog) {
						//第二次弹框
						com.zaltatro.common.preferences.SettingPrefs.getInstance().putBooleanSetting("getDialogAutho", false);
						com.zaltatro.common.preferences.SettingPrefs.getInstance().putIntSetting("SecondProxyDialogTime", 0);
					}
				} else {
					UnicomProxyDialog dialog = new UnicomProxyDialog(context, secondDialog);
					StatisticsManager.record(new UnicomStatTask(KGCommonApplication.getContext(), 52));
					if(!secondDialog)
						BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.UNICOM_PROXY_DIALOG_SHOW));
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
						    dialogShowing=false;
							if (DebugLog.enabled) DebugLog.log("unicom","dismiss");
							UserPrefs.setLoginType(0);
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					try {
					    dialog.show();
					} catch (Exception e) {
					    DebugLog.e(e);
					    shown = false;
					}
					if(secondDialog) {
						//第二次弹框
						com.zaltatro.common.preferences.SettingPrefs.getInstance().putBooleanSetting("getDialogAutho", false);
						com.zaltatro.common.preferences.SettingPrefs.getInstance().putIntSetting("SecondProxyDialogTime", 0);
					}
				}
				dialogShowing=shown;
			}
		};
		// Raised before the fetch is queued, so a call arriving during the fetch returns at the
		// first check.
		dialogShowing=true;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String requestId = TimeWindowUtils.getWindowKey();
				if (TextUtils.isEmpty(requestId)){
					dialogShowing=false;
					return ;
				}
				UnicomResponseParser parser = new UnicomResponseParser();
				UnicomResponse response = parser.parse(requestId, null);
				if(DebugLog.enabled && response != null)
					DebugLog.d("showActiveDialog", response.getCode());
				if (response != null && !TextUtils.isEmpty(response.getCode())) {
					// For this code, only states 0 and 7 post the show message and any other state
					// releases the guard. Either way the response is saved and the server status
					// is set to false with the current time.
					if ("000000".equals(response.getCode())) {
						if(response.getState() == 0
								|| response.getState() == 7 )
						{
							// Second-round posts wait 1000 ms before the handler builds the
							// dialog; first-round posts are handled as soon as the main thread is
							// free.
							if(secondDialog){
								 mainHandler.sendEmptyMessageDelayed(0, 1000);	
							}else{
								 mainHandler.sendEmptyMessage(0);
							}
						}
						if (response.getState() != 0 && response.getState() != 7)
							dialogShowing=false;
						UnicomFlowHelper.saveResponse(requestId, response);
						UserPrefs.setUnicomServerStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
					} else if ("100002".equals(response.getCode())
						|| "100001".equals(response.getCode())
						|| "090201".equals(response.getCode())
						|| "090205".equals(response.getCode())
						|| "090307".equals(response.getCode())
						|| "803022".equals(response.getCode())) {
						// These codes post the show message without saving the response, and the
						// server status is still set to false with the current time.
						if(secondDialog){
							 mainHandler.sendEmptyMessageDelayed(0, 1000);
						}else{
							 mainHandler.sendEmptyMessage(0);
						}
						UserPrefs.setUnicomServerStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
					} else {
						// Any other non-empty code sets the status flag to true and releases the
						// guard, so no dialog appears.
						UserPrefs.setUnicomServerStatus(new UnicomServerStatus(true, System.currentTimeMillis()));
						dialogShowing=false;
					}
				}
				else {
					dialogShowing=false;
				}
			}
		});
	}

	public static void showStub(Context context, String ip, boolean booll, int num) {
	}

	/**
	 * Affects the fetch delay of the next showActiveDialog and the dialog type its handler builds.
	 */
	public static void setSecondDialog(boolean isSecondRound) {
		secondDialog=isSecondRound;
	}

	public static final class EmptyCallback implements LyricsParser {
	}
	 
}
