/*
 * Supplies the app-wide settings to AbstractConfigManager: a lazily created singleton, the bundled
 * raw config resource, the names "config" and "config.tmp", the application context, and the
 * channel id for dex-fail reports. Lookups read the inherited configMap. ConfigUpdater writes new
 * profiles through this instance and then calls refreshCache on it.
 */
package com.zaltatro.common.config;

import android.content.Context;
import android.os.Looper;

import com.zaltatro.android.app.boot.state.BootStateManager;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

public class ConfigManager extends AbstractConfigManager {

	private static final int configResId = R.raw.config;

	private static volatile ConfigManager instance = null;

	/**
	 * Double-checked locking: the volatile field lets other threads see a fully built instance,
	 * and the second null check under the class lock stops two threads that both saw null from
	 * each creating one.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			if (DebugLog.isLogEnabled() && KGCommonApplication.isForeProcess() && DisplayUtils.isDebuggable()
					&& DebugLog.enabled)
				DebugLog.d("devtag-", "KGConfigManager == null on main thread.");
			synchronized (ConfigManager.class) {
				if (instance == null) {
					if (DebugLog.isLogEnabled() && KGCommonApplication.isForeProcess() && DisplayUtils.isDebuggable()
							&& DebugLog.enabled)
						DebugLog.d("devtag-", "New KGConfigManager's instance on main thread!!!");
					instance = new ConfigManager();
				}
			}
		}
		// This debug-only hint is logged on each call from the main thread of the foreground
		// process before BootStateManager is ready, and points early readers to the mini config
		// manager.
		if (DebugLog.enabled && !BootStateManager.getInstance().isReady()
				&& Looper.getMainLooper() == Looper.myLooper() && KGCommonApplication.isForeProcess()) {
			DebugLog.i("界面可见前的config，请使用KGConfigManagerMini，将key配置在configminikey 文件即可");
		}
		return instance;
	}

	@Override
	public boolean isLocalOnly() {
		return false;
	}

	@Override
	public String getValue(String key) {
		// A null or empty key gives an empty string without reading configMap.
		return key != null && key.length() > 0 ? configMap.get(key) : "";
	}

	@Override
	protected boolean isUpdateAllowed() {
		// An update may proceed while a network is connected, or offline when the cover setting is
		// on.
		return DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())
				|| SettingPreferences.getInstance().isCover();
	}

	/**
	 * The code of the answer scheme (configscheme) that answers to requests sent under the key are
	 * checked against. A request's scheme is filed under the request's own key, as for its ext config.
	 */
	public String getSchemeCode(String requestKey) {
		return requestKey;
	}

	@Override
	protected Context getContext() {
		return KGCommonApplication.getContext();
	}

	@Override
	protected String getDexFailReport() {
		return DeviceInfoUtils.getChannelId(getContext());
	}

	@Override
	protected int getResId() {
		return configResId;
	}

	@Override
	protected String getConfigName() {
		return "config";
	}

	@Override
	protected String getTempFileName() {
		return "config.tmp";
	}
}
