/*
 * Keeps a static flag so the UMS setup in initialize runs once, on the first call that reaches
 * ensureInitialized.
 */
package com.zaltatro.fanxing.ums;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.ums.util.ClickThrottle;

public class UmsInitHelper {

	private static boolean initialized = false;

	/**
	 * [统计的初始化,只执行一次]
	 * @param context
	 */
	public static void initialize(Context context){
		if(initialized){
			return;
		}

		UmsAgent.setUserId(1800000L);
		UmsAgent.setChannelId(context, 1);
		UmsAgent.getUmsValue(context, ClickThrottle.getUmsKey(context));
		// The flag is set before onPause because onPause calls ensureInitialized itself, and it
		// must see true so that initialize does not run again.
		initialized = true;
		if (DebugLog.isDebug) {
			DebugLog.info("UmsInit", "启动事件");
		}
		UmsAgent.onPause(context);
	}

	/**
	 * [确保统计已经被初始化]
	 * @param context
	 * @return
	 */
	public static boolean ensureInitialized(Context context) {
		if (!initialized) {
			initialize(context);
		}
		return initialized;
	}

}
