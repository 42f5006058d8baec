/*
 * Reports a feature as on only when the config switch equals 1 and a cached flag is true; each
 * check returns the cached flag and starts a background refresh of it.
 */
package com.zaltatro.android.config;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.listenCountImage;

public class ConfigFlags {

	private static boolean enabled = false;
	
	public static int getConfigValue(){
		return ConfigManager.getInstance().getInt(AppConstants.KEY_CONFIG_VALUE, 0);
	}
	
	public static void refreshEnabledAsync() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Written on the executor thread, so the first isEnabled call sees false and later
				// calls see the last finished refresh.
				enabled = listenCountImage.isEnabled(false);
			}
		});
	}
	
	public static boolean isEnabled(){
		int configValue = ConfigManager.getInstance().getIntValue(AppConstants.KEY_ENABLE_SWITCH);

		// 返回上次的结果，同时在后台刷新
		refreshEnabledAsync();

		return enabled && (configValue ==1);//1--启动
	}
}
