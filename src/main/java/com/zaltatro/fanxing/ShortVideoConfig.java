/*
 * Holds one process-wide JSON object of short-video settings and answers typed lookups from it.
 * Until a config is present, each lookup returns the caller's default. initWithCallback starts two
 * loads together: a background read of the last saved copy and a network request. Whichever
 * reaches the ShortVideoConfig.class monitor first sets config; a later network result replaces
 * the cached one and is saved back. The static synchronized methods lock that same monitor, so
 * init, apply and the background load run one at a time.
 */
package com.zaltatro.fanxing;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.pro.base.callback.EntityCallback;
import com.zaltatro.fanxing.pro.imp.SystemConfigProtocol;
import com.zaltatro.fanxing.shortvideo.config.ShortVideoConfigNotifier;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.util.MvManager;

import org.json.JSONObject;

public class ShortVideoConfig {
	private static JSONObject config;
	private static boolean loading;

	public static int getInt(String key, int value) {
		if (config != null)
			return config.optInt(key, value);
		return value;
	}

	public static String getString(String key, String value) {
		if (config != null) {
			return config.optString(key, value);
		}
		return value;
	}

	public static boolean getBoolean(String key, boolean value) {
		// This key always reads as false, whatever the config holds.
		if ("shortvideo_record_plugin_enable".equals(key)) {
			return false;// 录制插件始终关闭
		}
		if (config != null) {
			return config.optBoolean(key, value);
		}
		return value;
	}

	public static long getLong(String key, long value) {
		if (config != null) {
			return JsonUtils.optLong(config, key, value);
		}
		return value;
	}

	public static String getStringOrEmpty(String key) {
		return getString(key, "");
	}

	public static boolean getBooleanOrFalse(String key) {
		return getBoolean(key, false);
	}

	private ShortVideoConfig() {}

	public static synchronized void init(final Context context) {
		initWithCallback(context, null);
	}

	public static synchronized void initWithCallback(final Context context, final Runnable callback) {
		if (config != null) {
			if (callback != null) callback.run();
			return;
		}
		// While a request is in flight, the callback runs at once, before that request's result is
		// applied, so the caller may still see defaults or the cached copy.
		if (loading) { // 避免同时发起多次
			if (callback != null) callback.run();
			return;
		}
		loading = true;
		// The cached read is queued before the request so saved values can be served while the
		// network answer is pending; if the answer takes the lock first, the cached read skips
		// itself.
		loadConfigAsync();
		new SystemConfigProtocol(context).request(new EntityCallback<String>(String.class, "fx_sv_system_config_entity") {
			@Override
			public void onSuccess(String s, long userID) {
				applyConfig(s);
				// 回调
				if (callback != null) callback.run();
			}

			@Override
			public void onFail(int errCode, String errMsg, ErrorType errType) {
				// Clearing loading lets a later call retry; config keeps whatever the cached read
				// produced.
				resetLoading();
				// 回调
				if (callback != null) callback.run();
			}
		});

	}

	private static void resetLoading() {
		loading = false;
	}

	/**
	 * 应用config
	 * 
	 * @param s
	 */
	private synchronized static void applyConfig(final String s) {
		if (s != null) {
			synchronized (ShortVideoConfig.class) {
				try {
					// On a parse failure config keeps its earlier value (cached copy or null), but
					// the raw string is still saved and listeners are still notified.
					config = new JSONObject(s);
				} catch (Throwable ignored) {
					DebugLog.e(ignored);
				}
				loading = false;
			}
			saveConfigAsync(s);
			ShortVideoConfigNotifier.notifyConfigUpdated();
		}
	}

	protected static void saveConfigAsync(final String s) {
		final String userId = "fx_sv_system_config_entity";
		final Context context = KGCommonApplication.getContext();
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (ShortVideoConfig.class) {
					MvManager.getInstance(context).save(context, userId, s);
				}
			}
		});
	}

	protected static void loadConfigAsync() {
		final String userId = "fx_sv_system_config_entity";
		final Context context = KGCommonApplication.getContext();
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (ShortVideoConfig.class) {
					// A network result already applied must not be overwritten by the older saved
					// copy.
					if (config != null) {
						return;
					}
					String source = MvManager.getInstance(context).read(context, userId, String.class);
					try {
						config = new JSONObject(source);
						// Only the saved copy gets these two flags forced to false; a fresh
						// network config is used as sent.
						config.putOpt("shortvideo_record_enable", false);// 拍摄包
						config.putOpt("shortvideo_record_plugin_enable", false);// 录制插件
					} catch (Throwable ignored) {
						DebugLog.e(ignored);
					}
					// 加载完配置项，通知一次
					ShortVideoConfigNotifier.notifyConfigUpdated();
				}
			}
		});
	}

	/**
	 * 听音乐，是否显示推荐
	 *
	 * @return
	 */
	public static boolean isTingMusicShowRecEnabled() {
		try {
			if (config != null) {
				String show = config.optString("tingMusicShowRec", "0");
				// optString turns a JSON 1 or true into "1" or "true", so either enables this; a
				// missing key falls back to "0", and any other value such as "2" leaves it off.
				if ("true".equalsIgnoreCase(show) || "1".equalsIgnoreCase(show)) {
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * 听音乐，是否使用tab样式B
	 *
	 * @return
	 */
	public static boolean isMusicCollectionStyleBEnabled() {
		return getInt("enabelMusicCollectionStyleB", 1) == 1;
	}

	/**
	 * 是否开启webp表情的动图显示
	 *
	 * @return
	 */
	public static boolean isWebpAnimEnabled() {
		return getBoolean("fx_sv_webp_anim_enable", true);
	}

	/**
	 * 开启webp动图的白名单
	 *
	 * @return
	 */
	public static String getWebpAnimWhitelist() {
		return getString("fx_sv_webp_anim_whitelist", "");
	}

}
