/*
 * Two system-state queries: the class name of the top activity of the first running task, and
 * whether the app's post-notification app-op is allowed. The second one reaches AppOpsManager's
 * checkOpNoThrow method and OP_POST_NOTIFICATION field through reflection. Each returns a fallback
 * value ("" or false) for the exceptions it catches instead of throwing.
 */
package com.zaltatro.android.permission;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppSystemUtils {
	/**
	 * 获取栈顶Activity的类完全名称
	 */
	public static String getTopActivityName(Context context) {
		String topActivityName = "";
		try {
			// Only one task is requested; a null or empty list leaves the result "".
			List<ActivityManager.RunningTaskInfo> list = SecretAccess.getRunningTasks(1);
			if (list != null && list.size() > 0) {
				ActivityManager.RunningTaskInfo info = list.get(0);
				ComponentName cn = info.topActivity;
				topActivityName = cn.getClassName();
			}
		} catch (IndexOutOfBoundsException e) {
			DebugLog.e(e);
		}
		return topActivityName;
	}

	/**
	 * 判断通知栏开关是否打开（android 4.4以上可用）
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(Context context) {

		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class<?> appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());

			// Both members are looked up by name at runtime. Because OP_POST_NOTIFICATION is
			// static, the argument passed to Field.get is ignored.
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
			int value = (Integer) opPostNotificationValue.get(Integer.class);
			// Any mode other than MODE_ALLOWED counts as disabled.
			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
		} catch (ClassNotFoundException e) {
			DebugLog.e(e);
		} catch (NoSuchMethodException e) {
			DebugLog.e(e);
		} catch (NoSuchFieldException e) {
			DebugLog.e(e);
		} catch (InvocationTargetException e) {
			DebugLog.e(e);
		} catch (IllegalAccessException e) {
			DebugLog.e(e);
		}

		// Reached when a reflective lookup or call fails, so such a device reports notifications
		// as off.
		return false;
	}
}
