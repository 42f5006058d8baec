/*
 * Keeps the app's system config as one in-memory JSON object, serves typed lookups with caller
 * defaults, and copies selected entries into shared-preference files that the getters at the
 * bottom read back. init first loads the last saved copy synchronously, then requests a fresh one.
 * On success applyConfig parses it, saves it if it parsed, writes APM, socket and network settings
 * to their stores, and posts SystemConfigUpdateEvent. Both request outcomes then run
 * notifyConfigLoaded and post SystemConfigUpdateFinishEvent. init and the parse steps share the
 * SystemConfig.class monitor.
 */
package com.zaltatro.fanxing;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.apm.ApmSampleManager;
import com.zaltatro.fanxing.core.util.PreferenceUtils;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.event.SystemConfigUpdateEvent;
import com.zaltatro.fanxing.event.SystemConfigUpdateFinishEvent;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.base.callback.EntityCallback;
import com.zaltatro.fanxing.pro.imp.SystemConfigProtocol;
import com.zaltatro.fanxing.util.HostConfig;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import rx.functions.Action1;

public class SystemConfig {
	/**
	 * Null until a cached or fresh config parses; while null, every in-memory lookup returns its
	 * default.
	 */
	private static JSONObject config;
	/**
	 * Set by init and cleared by applyConfig or resetLoading; while set, further init calls return
	 * at once.
	 */
	private static boolean loading;

	public static int getInt3(String key, int value) {
		if (config != null)
			return config.optInt(key, value);
		return value;
	}

	/**
	 * Delegates to getInt3, so the two always return the same result.
	 */
	public static int getInt(String key, int value) {
		return getInt3(key, value);
	}

	public static String getString(String key, String value) {
		return getString2(key, value);
	}

	public static String getString2(String key, String value) {
		if (config != null) {
			return config.optString(key, value);
		}
		return value;
	}

	public static double getDouble(String key, double value) {
		if (config != null) {
			return config.optDouble(key, value);
		}
		return value;
	}

	public static int getIntOrZero(String key) {
		return getInt3(key, 0);
	}

	public static String getStringOrEmpty(String key) {
		return getString2(key, "");
	}

	public static double getDoubleOrZero(String key) {
		return getDouble(key, 0);
	}

	private SystemConfig() {
	}

	public static synchronized void init(final Context context) {
		// Later calls return here once the cached or fresh config is in memory, so the request
		// goes out again only if config is still null and loading has been cleared.
		if (config != null) {
			return;
		}
		// Calls made while the request is pending are dropped, not queued.
		if (loading) { // 避免同时发起多次
			return;
		}
		loading = true;
		// Runs synchronously on the caller's thread, so when init returns, lookups already see the
		// saved copy if one parsed.
		loadCachedConfig();
		new SystemConfigProtocol(context).request(new EntityCallback<String>(String.class, "fx_system_config_entity") {
			@Override
			public void onSuccess(String s, long userID) {
				// applyConfig ends by calling notifyConfigLoaded, so the module hook runs before
				// the finish event is posted.
				applyConfig(s);
				EventBus.getDefault().post(new SystemConfigUpdateFinishEvent());
			}

			@Override
			public void onFail(int errCode, String errMsg, ErrorType errType) {
				// Failure keeps any cached copy in memory; clearing loading lets a later init
				// retry when nothing was cached.
				resetLoading();
				EventBus.getDefault().post(new SystemConfigUpdateFinishEvent());
			}
		});

	}

	private static void resetLoading() {
		// The module hook runs even on failure, so it fires once per request whether or not fresh
		// values arrived.
		notifyConfigLoaded();
		loading = false;
	}

	/**
	 * 应用config
	 * 
	 * @param s
	 */
	private static void applyConfig(final String s) {
		if (s != null) {
			// Records whether this response parsed; only then is it persisted, so the saved copy
			// read by loadCachedConfig never holds text that failed to parse here.
			boolean parsed = false;
			synchronized (SystemConfig.class) {
				try {
					// On failure config keeps its earlier value (cached copy or null), and every
					// step below reads from that.
					config = new JSONObject(s);
					parsed = true;
				} catch (Throwable ignored) {
					DebugLog.e(ignored);
				}
				loading = false;
			}
			// getDoubleOrZero returns 0 for an absent key, so a missing sample value stores 0f; a
			// value of 0.25 stores 0.25f.
			saveApmFloat(KGCommonApplication.getContext(), "fx_apm_percent_big", (float) getDoubleOrZero("apmBigSampleValue"));
			saveApmFloat(KGCommonApplication.getContext(), "fx_apm_percent_small", (float) getDoubleOrZero("apmSmallSampleValue"));
			saveSocketInfo(getStringOrEmpty("socket_domain_list"));
			if (parsed) {
				persistConfig(s);//本地保存
			}
			// The same string is loaded and then applied, in that order; both get "" when the key
			// is absent.
			String apmSample = getStringOrEmpty("fx_apm_sample");
			ApmSampleManager.getInstance().loadSampleConfig(apmSample);
			ApmSampleManager.getInstance().applySampleConfig(apmSample);
			saveSocketOvertime(getStringOrEmpty("socket_overtime"));
			saveSocketConnectTimeout(getIntOrZero("socket_connect_talk_timeout_daration"));
			saveSocketReturnTimeout(getIntOrZero("socket_return_msg_timeout_duration"));
			saveLiveListDownloadConfig(getStringOrEmpty("kg_kan_live_list_download_fx_bg"));// 直播列表下载背景图配置
			saveHttpsConfig(getStringOrEmpty("fx_https_protocol_retry_ack_config"));
			saveConnectionPoolConfig(getStringOrEmpty("fx_connection_pool_and_ping_interval_config"));
			saveOriginalConnectionPoolConfig(getStringOrEmpty("fx_original_connection_pool_and_ping_interval_config"));
			// Runs after the https and connection-pool writes and before the pre-connect and
			// dispatch writes; moving it changes which stored values exist when it runs.
			HostConfig.forceReloadRouting();
			saveUnifiedGatewayPreConnectConfig(getStringOrEmpty("fx_unified_gateway_pre_connect_config"));
			saveOriginalPreConnectConfig(getStringOrEmpty("fx_original_pre_connect_config"));
			// Integer switches default to -1 when absent, the same default their getters use, so
			// an absent key and a never-written one read the same.
			savePreConnectSwitch(getInt3("fx_pre_connect_switch", -1));
			saveSmartDispatchingHostsConfig(getStringOrEmpty("fx_smart_dispatching_hosts_and_paths"));
			saveNetDispatchDetect(getStringOrEmpty("fx_net_dispatch_detect"));
			saveSmartDispatchingDomainsConfig(getStringOrEmpty("fx_smart_dispatching_domains_config"));
			saveDomainIpServiceConfig(getStringOrEmpty("fx_domain_ip_service_config"));
			saveNetRequestSmartConfig(getStringOrEmpty("fx_net_request_smart_config"));
			saveSmartSchedulerSwitch(getInt3("fx_smart_scheduler_switch", -1));
			saveUnifiedGatewaySwitch(getInt3("fx_unified_gateway_switch", -1));
			saveUnifiedGatewaySwitchSample(getInt3("fx_unified_gateway_switch_sample", -1));
			saveUnifiedGatewayConfig(getStringOrEmpty("fx_unified_gateway_config"));
			saveUnifiedGatewayTimeout(getIntOrZero("fx_unified_gateway_timeout"));
			saveShouldSmartScheduleAckFirstDomain(getInt3("fx_should_smart_schedule_add_ack_first_domain", -1));
			// Unlike the switches, this value and the gateway timeout come from getIntOrZero, so
			// an absent key stores 0, and their getters then return 0 rather than their -1
			// default.
			saveMaxSystemVersionDisableCronet(getIntOrZero("fx_max_system_version_disable_cronet"));
			// Posted for any non-null response, even one that failed to parse.
			EventBus.getDefault().post(new SystemConfigUpdateEvent());
		}
		// Runs on every call, including a null response.
		notifyConfigLoaded();
	}

	/**
	 * Written under the same key that loadCachedConfig reads back on the next init.
	 */
	protected static void persistConfig(String s) {
		final String userId = "fx_system_config_entity";
		final Context applicationContext = KGCommonApplication.getContext();
		PreferenceUtils.put(applicationContext, userId, s);
	}

	/**
	 * 加载保存的设置
	 */
	protected static void loadCachedConfig() {
		final String userId = "fx_system_config_entity";
		final Context applicationContext = KGCommonApplication.getContext();
		// With no saved copy this is "", which fails to parse; the exception is logged and config
		// stays null.
		String source = (String) PreferenceUtils.get(applicationContext, userId, "");
		synchronized (SystemConfig.class) {
			try {
				config = new JSONObject(source);
				// Only the cached copy gets these forced values; a fresh config from applyConfig
				// keeps whatever the server sent.
				config.putOpt("shortvideo_record_enable", false);
				config.putOpt("shortvideo_record_plugin_enable", false);
			} catch (Throwable ignored) {
				DebugLog.e(ignored);
			}
		}
	}

	/**
	 * 通知加载
	 */
	private static void notifyConfigLoaded() {
		// The action runs whenever getInstanceAsynchronous emits, possibly after this method
		// returns; errors go to SimpleErrorAction1 instead of being thrown here.
		FanxingModule.getInstanceAsynchronous().subscribe(new Action1<IFanxingTargetWrapperManager>() {
			@Override
			public void call(IFanxingTargetWrapperManager manager) {//根据module加载结果返回
				// With no manager there is nothing to run, so the hook is skipped.
				if (manager == null) {
					return;
				}
				manager.getFanxingTargetWrapper().doSomethingAfterGetSystemConfig(KGCommonApplication.getContext());
			}
		}, new SimpleErrorAction1());
	}

	public static int getTabListSongRefreshInterval() {
		// Returns the configured number as is, with no unit conversion; the default is 10.
		return getInt3("tab_list_song_refresh_interval", 10);
	}

	private static void saveSocketOvertime(String socketOvertime) {
		// Empty values are skipped, so the last stored value stays in the fx_socket file.
		if (!TextUtils.isEmpty(socketOvertime)) {
			KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putString("socket_overtime", socketOvertime).apply();
		}
	}

	private static void saveSocketInfo(String socketInfo) {
		if (!TextUtils.isEmpty(socketInfo)) {
			KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putString("socket_info", socketInfo).apply();
		}
	}

	/**
	 * 保存数值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	private static void saveApmFloat(Context context, String key, float value) {
		try {
			// Failures are only logged, so a failed write does not stop the rest of applyConfig.
			context.getSharedPreferences("fx_apm", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	/**
	 * IM 连接超时
	 * @param overtime
	 */
	private static void saveSocketConnectTimeout(int overtime) {
		// Zero or negative values leave the stored timeout unchanged, including the 0 that
		// getIntOrZero returns for an absent key.
		if (overtime > 0) {
			KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putInt("socket_connect_talk_timeout_duration", overtime).apply();
		}
	}

	/**
	 * im 返回消息超时
	 * @param overtime
	 */
	private static void saveSocketReturnTimeout(int overtime) {
		if (overtime > 0) {
			KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putInt("socket_return_msg_timeout_duration", overtime).apply();
		}
	}

	/**
	 * 直播列表下载背景图配置
	 * @param bgConfig
	 */
	private static void saveLiveListDownloadConfig(String bgConfig) {
		// An empty value keeps the previously stored background config.
		if (!TextUtils.isEmpty(bgConfig)) {
			PreferenceUtils.put(KGCommonApplication.getContext(), "kg_kan_live_list_download_fx_bg", bgConfig);
		}
	}

	/**
	 * 保存系统https配置
	 * @param config
	 */
	private static void saveHttpsConfig(String config) {
		// Unlike the socket savers, a null or empty value is written as "", clearing the stored
		// entry; the other string savers on fx_network do the same.
		// HostConfig.forceRefreshHostKeys runs right after the write.
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_https_config", TextUtils.isEmpty(config) ? "" : config).apply();
		HostConfig.forceRefreshHostKeys();
	}

	/**
	 * 保存网络连接池配置
	 * @param config
	 */
	private static void saveConnectionPoolConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_connection_pool_and_ping_interval_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 保存网络连接池配置
	 * @param config
	 */
	private static void saveOriginalConnectionPoolConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_original_connection_pool_and_ping_interval_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 保存统一网关预链接
	 * @param config
	 */
	private static void saveUnifiedGatewayPreConnectConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_unified_gateway_pre_connect_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 保存老域名预链接
	 * @param config
	 */
	private static void saveOriginalPreConnectConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_original_pre_connect_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 保存预链接开关
	 * @param preConnectSwitch
	 */
	private static void savePreConnectSwitch(int preConnectSwitch) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_pre_connect_switch", preConnectSwitch).apply();
	}

	/**
	 * HttpsUrlConnection智能调度域名
	 * @param config
	 */
	private static void saveSmartDispatchingHostsConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_smart_dispatching_hosts_and_paths", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 网络调度域名检查
	 * @param config
	 */
	private static void saveNetDispatchDetect(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_net_dispatch_detect", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * SetSR2智能探测
	 * @param config
	 */
	private static void saveSmartDispatchingDomainsConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_smart_dispatching_domains_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * DomainIpService域名
	 * @param config
	 */
	private static void saveDomainIpServiceConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_domain_ip_service_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 请求http/https智能切换
	 * @param config
	 */
	private static void saveNetRequestSmartConfig(String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_net_request_smart_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * https智能调度开关
	 * @param schedulerSwitch
	 */
	private static void saveSmartSchedulerSwitch(int schedulerSwitch) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_smart_scheduler_switch", schedulerSwitch).apply();
	}

	/**
	 * 统一网关开关
	 * @param schedulerSwitch
	 */
	private static void saveUnifiedGatewaySwitch(int schedulerSwitch) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_unified_gateway_switch", schedulerSwitch).apply();
	}

	/**
	 * 统一网关开关采样
	 * @param schedulerSwitch
	 */
	private static void saveUnifiedGatewaySwitchSample(int schedulerSwitch) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_unified_gateway_switch_sample", schedulerSwitch).apply();
	}

	/**
	 * 统一网关配置
	 * @param config
	 */
	private static void saveUnifiedGatewayConfig(final String config) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putString("fx_unified_gateway_config", TextUtils.isEmpty(config) ? "" : config).apply();
	}

	/**
	 * 统一网关超时配置
	 * @param timeout
	 */
	private static void saveUnifiedGatewayTimeout(int timeout) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_unified_gateway_timeout", timeout).apply();
	}

	/**
	 * 开关：智能调度是否添加ack首选域名
	 * @param flag
	 */
	private static void saveShouldSmartScheduleAckFirstDomain(int flag) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_should_smart_schedule_add_ack_first_domain", flag).apply();
	}

	/**
	 * 用户设备系统版本小于某个值时，禁用Cronet
	 * @param sdkVersion
	 */
	private static void saveMaxSystemVersionDisableCronet(int sdkVersion) {
		KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).edit().putInt("fx_max_system_version_disable_cronet", sdkVersion).apply();
	}

	/**
	 * 列表自动刷新的时间间隔
	 *
	 * @return
	 */
	public static int getListAutoRefreshInterval() {
		// The config value is in seconds and is returned in milliseconds: 20 gives 20000; 0, a
		// negative value or an absent key gives 180000.
		int interval = SystemConfig.getInt3("list_auto_refresh_interval", 0);
		if (interval <= 0) {
			return 3 * 60000;
		}
		return interval * 1000;
	}

	/**
	 * 舞蹈tab列表自动刷新的时间间隔
	 *
	 * @return
	 */
	public static int getDanceTabListAutoRefreshInterval() {
		// The default of 60 s gives 60000 ms; anything under 10, negatives included, is raised to
		// 10, so 5 gives 10000.
		int interval = SystemConfig.getInt3("dance_tab_list_auto_refresh_interval", 60);
		if (interval < 10)
			interval = 10;
		return interval * 1000;
	}

	/**
	 * 推荐频道关闭连麦其他房间，自动刷新间隔
	 *
	 * @return
	 */
	public static int getRecListNoPkRefreshInterval() {
		int interval = SystemConfig.getInt3("reclist_no_pk_refresh_interval", 0);
		// Zero, negative or absent gives 180000 ms; 1 to 29 are raised to 30, so 12 gives 30000;
		// 45 gives 45000.
		if (interval <= 0) {
			return 3 * 60000;
		}
		if (interval < 30)
			interval = 30;
		return interval * 1000;
	}

	/**
	 * 推荐频道关闭连麦其他房间，自动刷新间隔
	 *
	 * @return
	 */
	public static int getRecListNoPkAutoRefreshInterval() {
		// Same rules as getRecListNoPkRefreshInterval, but read from its own key, so the two can
		// differ.
		int interval = SystemConfig.getInt3("reclist_no_pk_auto_refresh_interval", 0);
		if (interval <= 0) {
			return 3 * 60000;
		}
		if (interval < 30)
			interval = 30;
		return interval * 1000;
	}

	/**
	 * 是否仅灰度用户生效
	 *
	 * @return
	 */
	public static boolean isGrayOnlyActive() {
		// On unless the server sends a number other than 1; an absent key or no config yet gives
		// true.
		return getInt3("android_gray_only_active_flag", 1) == 1;
	}

	/**
	 * 同城频道内拍tab是否可用
	 *
	 * @return
	 */
	public static boolean isSameCityShowShortVideoEnabled() {
		// Off by default: only an explicit 1 turns it on.
		return getInt3("enable_same_city_show_short_video", 0) == 1;
	}

	/**
	 * 同城频道是否下发刷新状态
	 *
	 * @return
	 */
	public static boolean isSameCityRefreshEnabled() {
		// On by default; any number other than 1 turns it off.
		return getInt3("enable_same_city_refresh_state", 1) == 1;
	}

	/**
	 * 同城频道是否使用企划的新tab陈列
	 * @return
	 */
	public static boolean isKanNewCategoryListForOffice() {
		return getInt3("enable_kan_new_category_list_for_office", 1) == 1;
	}

	/**
	 * 企划同城二级分类版本号
	 * @return
	 */
	public static String getKanNewCategoryListMain() {
		// Returns "*" when the key is absent or before any config is loaded.
		return getString2("enable_kan_new_category_list_main", "*");
	}

	/**
	 * 首页是否开启stopServer
	 * @return
	 */
	public static boolean isHomeStopServerEnabled() {
		return getInt3("fx_home_stop_server_enable", 1) == 1;
	}

	/** The live route groups and probe settings ("rate#groups#hosts"), read by HostConfig; "" when unset. */
	public static String getProbeConfig() {
		// Unlike the getters below, this reads the in-memory config rather than the fx_network
		// preference file, so it follows whichever copy, cached or fresh, is loaded.
		return getStringOrEmpty("fx_route_probe_config");
	}

	/** The live hosts to resolve ("primary,...#backup,..."), read by HostConfig; "" when unset. */
	public static String getDnsConfig() {
		return getStringOrEmpty("fx_dns_hosts_config");
	}

	/**
	 * 获取https配置
	 */
	public static String getHttpsConfig() {
		// The getters from here on read the fx_network file written by applyConfig, so they return
		// values stored in an earlier run even before init finishes; their defaults apply only
		// when applyConfig has never written the key.
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_https_config", "");
	}

	/**
	 * 获取连接池配置
	 */
	public static String getConnectionPoolConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_connection_pool_and_ping_interval_config", "");
	}

	/**
	 * 获取连接池配置
	 */
	public static String getOriginalConnectionPoolConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_original_connection_pool_and_ping_interval_config", "");
	}

	/**
	 * 获取统一网关预链接配置
	 */
	public static String getUnifiedGatewayPreConnectConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_unified_gateway_pre_connect_config", "");
	}

	/**
	 * 获取老域名预链接配置
	 */
	public static String getOriginalPreConnectConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_original_pre_connect_config", "");
	}

	/**
	 * 获取预链接开关
	 */
	public static int getPreConnectSwitch() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_pre_connect_switch", -1);
	}

	/**
	 * 获取HttpsUrlConnection智能调度域名和路径配置
	 */
	public static String getSmartDispatchingHostsConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_smart_dispatching_hosts_and_paths", "");
	}

	/**
	 * 获取网络调度域名检查
	 */
	public static String getNetDispatchDetect() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_net_dispatch_detect", "");
	}

	/**
	 * 获取SetSR2智能调度域名配置
	 */
	public static String getSmartDispatchingDomainsConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_smart_dispatching_domains_config", "");
	}

	/**
	 * 获取DomainIpService域名配置
	 */
	public static String getDomainIpServiceConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_domain_ip_service_config", "");
	}

	/**
	 * 获取请求http/https智能切换配置
	 */
	public static String getNetRequestSmartConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_net_request_smart_config", "");
	}

	/**
	 * 获取https智能调度开关
	 */
	public static int getSmartSchedulerSwitch() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_smart_scheduler_switch", -1);
	}

	/**
	 * 获取统一网关开关
	 */
	public static int getUnifiedGatewaySwitch() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_unified_gateway_switch", -1);
	}

	/**
	 * 获取统一网关开关采样
	 */
	public static int getUnifiedGatewaySwitchSample() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_unified_gateway_switch_sample", -1);
	}

	/**
	 * 获取统一网关配置
	 */
	public static String getUnifiedGatewayConfig() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getString("fx_unified_gateway_config", "");
	}

	/**
	 * 获取统一网关超时
	 */
	public static int getUnifiedGatewayTimeout() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_unified_gateway_timeout", -1);
	}

	/**
	 * 获取智能调度是否添加ack首选域名开关
	 */
	public static int getShouldSmartScheduleAckFirstDomain() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_should_smart_schedule_add_ack_first_domain", -1);
	}

	/**
	 * 获取某系统版本以下禁用Cronet
	 */
	public static int getMaxSystemVersionDisableCronet() {
		return KGCommonApplication.getContext().getSharedPreferences("fx_network", Context.MODE_PRIVATE).getInt("fx_max_system_version_disable_cronet", -1);
	}

}
