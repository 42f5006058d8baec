/*
 * Connects the app to the Mi push service and to the app's own server. initPush passes the app id
 * and key to MiPushClient only when both notification settings are on, switching to test
 * credentials in test mode. After a login change, updateAlias either sets an alias built from the
 * hashed user id and registers the registration id for that user, or, when no user is logged in,
 * drops the aliases and registers the id with user 0. releasePush tears the setup down and then
 * ends the current process. Server calls run on BackgroundExecutor and only log their status code.
 */
package com.zaltatro.common.push;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.push.message.RegIdRegistrar;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.common.util.FxAppInfo;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

import java.util.List;

public class MiPushManager {

	/**
	 * Reassigned by initPush in test mode, so getAppId returns whichever pair initPush set last.
	 */
	private static String APP_ID = "YOUR_MI_PUSH_APP_ID";

	private static String APP_KEY = "YOUR_MI_PUSH_APP_KEY";

	/** The app id the push platform knows the app by. */
	public static String getAppId() {
		return APP_ID;
	}

	/**
	 * 初始化mi推送
	 */
	public static void initPush() {
		// Both the notification switch and the follow switch must be on; otherwise nothing is set
		// up and no start event is reported.
		if(!AudioEffectPreferences.getInstance().isNotificationEnabled() || !AudioEffectPreferences.getInstance().isFxFollowEnabled()) {
			return ;
		}
		
		/**第一个参数是appId，第二个参数是appKey*/
		if (DebugLog.isTestMode()) {
			// Test mode switches the id and key for the rest of the process; nothing here switches
			// them back.
			APP_ID = "YOUR_MI_PUSH_TEST_APP_ID";
			APP_KEY = "YOUR_MI_PUSH_TEST_APP_KEY";
		}
		MiPushClient.a(KGCommonApplication.getContext(), APP_ID,APP_KEY);

		UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),"fx_message_start_push", null, "", FxAppInfo.getEventExtra(KGCommonApplication.getContext()));
		Log.d("initpush", "init push success");
	}
	
	/**
	 * 释放mi推送
	 */
	public static void releasePush() {
		unsetAllAliases();
		// The registration id is read before the client calls below, and the server is told to
		// drop it by registering it with user 0.
		deregisterPush(MiPushClient.i(KGCommonApplication.getContext()));
		MiPushClient.e(KGCommonApplication.getContext(), getTagKey(), null);

		UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_message_stop_push", null, "", FxAppInfo.getEventExtra(KGCommonApplication.getContext()));
		MiPushClient.a(KGCommonApplication.getContext(), null);
		MiPushClient.g(KGCommonApplication.getContext());
		Intent intent = new Intent("intent_action_exit_app");
		intent.setClass(KGCommonApplication.getContext(), XMPushService.class);
		KGCommonApplication.getContext().stopService(intent);
		// Two seconds after the push service is asked to exit, the current process is killed from
		// the main looper.
		new SafeHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 2000);
		Log.d("initpush", "release success");
	}
	
	/**
	 * 更新alias
	 */
	public static void updateAlias() {
		// The user id is turned into a string, and only "0" counts as not logged in.
		final String uid = "" + PreferenceManager2.getInstance().getUserId();// 自己服务器获取的用户id。
		String xiaomiRegId = MiPushClient.i(KGCommonApplication.getContext());

		if (!uid.equals("0")) { // 是否已经登录。
			Log.d("MiPushManager", "set setAlias");
			// 设置用户alias
			setAlias(uid);
			
			// The trace event needs a registration id, but registerPush is called even when the id
			// is empty or null.
			if (!TextUtils.isEmpty(xiaomiRegId)) {
				StatisticsReporter.submit(new EasyTraceTask(EasyTraceKeys.MI_PUSH_REGISTER)
						.setSvar1(xiaomiRegId).setFo("MI"));
			}
			// 服务器注册uid+regid
			registerPush(xiaomiRegId);
		} else {
			Log.d("MiPushManager", "updateAlias: has no login exit MiPushClient");
			unsetAllAliases();
			deregisterPush(xiaomiRegId);
		}
	}
	
	/**
	 * 移除所有alias
	 */
	public static void unsetAllAliases() {
		List<String> allalias = MiPushClient.b(KGCommonApplication.getContext());
		for (String alias : allalias) {
			Log.d("MiPushManager", "unsetAlias: " + alias);
			MiPushClient.c(KGCommonApplication.getContext(), alias, null);

			// 解绑定
			if (!TextUtils.isEmpty(alias)) {
				UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_unregister", null, "", FxAppInfo.getEventExtra(KGCommonApplication.getContext()));
			}
		}
	}
	
	/**
	 * 设置Alias
	 */
	public static void setAlias(String uid) {
		String aliasKey = buildAliasKey(uid);
		Log.d("MiPushManager", "aliasKey: " + aliasKey);
		boolean isSet = false;
		List<String> allalias = MiPushClient.b(KGCommonApplication.getContext());

		for (String alias : allalias) {
			// The alias equal to the hashed key is kept and marks the key as present; every other
			// alias is passed to MiPushClient.c and reported as in unsetAllAliases.
			if (alias.equals(aliasKey)) {
				// no need to set if exists
				isSet = true;
				continue;
			}
			MiPushClient.c(KGCommonApplication.getContext(), alias, null);

			// 解绑定
			if (!TextUtils.isEmpty(alias)) {
				UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_unregister", null, "", FxAppInfo.getEventExtra(KGCommonApplication.getContext()));
			}
		}
		// Only when the key was not found is it passed to MiPushClient.b and fx_register reported,
		// so repeated calls for the same user report nothing new.
		if (!isSet) {
			MiPushClient.b(KGCommonApplication.getContext(), aliasKey, null);

			// 绑定
			UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_register", null, "", FxAppInfo.getEventExtra(KGCommonApplication.getContext()));
		}
	}
	
	public static String buildAliasKey(String uid){
		// MD5 of the user id followed by a salt that depends on the mode, so the same id gives
		// different aliases in test and release mode.
		return Md5Utils.getMd5(uid + (DebugLog.isTestMode() ? "YOUR_TEST_ALIAS_SALT" : "YOUR_ALIAS_SALT"));
	}
	
	/**
	 * 推送channel获取
	 */
	public static String getTagKey(){
		// Uses the same salts as buildAliasKey but hashes the app's version code instead of a user
		// id, so the tag changes with each version code and not per user.
		String salt = DebugLog.isTestMode() ? "YOUR_TEST_ALIAS_SALT" : "YOUR_ALIAS_SALT";
		String vc = String.valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext()));
		final String tag = Md5Utils.getMd5(vc + salt);
		if (DebugLog.isDebug) {
			DebugLog.debug("MiPushManager", "getTagKey: " + tag);
		}
		return tag;
	}
	
	/**
	 * 服务器注册uid+regid
	 */
	public static void registerPush(final String regid) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int ret = new RegIdRegistrar(PreferenceManager2.getInstance().getClientId(), GlobalUser.getKugouUserId(), 
						regid, true).register();
				// Only a return of 1 counts as success; any other code is just logged.
				if (ret == 1)
					Log.d("MiPushManager", "register success");
				else
					Log.d("MiPushManager", "register error:" + ret);
			}
		});
	}
	
	/**
	 * 服务器删除uid+regid
	 */
	public static void deregisterPush(final String regid) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Deregistration sends the same request with user id 0 in place of the logged-in
				// user.
				int ret = new RegIdRegistrar(PreferenceManager2.getInstance().getClientId(), 
						0L, regid, true).register();
				if (ret == 1)
					Log.d("MiPushManager", "deregister success");
				else
					Log.d("MiPushManager", "deregister error:" + ret);
			}
		});
	}
}
