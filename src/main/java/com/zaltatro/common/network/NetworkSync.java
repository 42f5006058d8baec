/*
 * Singleton subclass of NetworkConfig that, on first creation, overwrites the shared static
 * timeouts and switches from ConfigManager and then forwards the abstract hooks to app services:
 * DebugLog for logging, IPC modules for retry statistics and traffic, a retry strategy picked by
 * mode, and HostConfig for retry limits and routing data. getSettingFlags builds a bit mask from
 * audio preferences once, stores it in CommonStats and reads it back on later calls until
 * onSettingChanged recomputes it. getRouteHost and getRouterHeader share one lock while they look
 * up HostConfig's group and route maps to pick a target host and the header that goes with it.
 * isLiveHost and isQuicHost fill fixed host sets on first use.
 */
package com.zaltatro.common.network;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.handler.UrlHandlerFactory;
import com.zaltatro.common.network.netgate.HostEntry.UrlHostEntity;
import com.zaltatro.common.network.retry.DefaultRetryStrategy;
import com.zaltatro.common.network.retry.TestRetryStrategy;
import com.zaltatro.common.network.retrystatics.RetryStaticsEntity;
import com.zaltatro.common.network.retrystatics.RetryStatistics;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.dispatch.SmartDispatcher;
import com.zaltatro.fanxing.core.base.http.LiveHttpClient;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.framework.service.ipc.module.retry.RetryStaticsIpc;
import com.zaltatro.framework.service.ipc.module.traffic.TrafficIpc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全明星接入网络的细节设置
 */
public class NetworkSync extends NetworkConfig {
	/**
	 * Volatile so the unlocked null check in getInstance sees a fully built object once another
	 * thread has published it.
	 */
	static volatile NetworkSync instance;
	/**
	 * Serialises getRouteHost and getRouterHeader against each other while they read the
	 * HostConfig maps.
	 */
	private static final Object lock = new Object();

	/**
	 * Turns true after the first computeSettingFlags run, from either getSettingFlags or
	 * onSettingChanged, and is never reset.
	 */
	private volatile boolean initialized = false;
	/**
	 * Bit mask read from NET_FLAGS (default 0) and tested by the isFlagBit*Set methods.
	 */
	private int flags = 0;

	/**
	 * Both sets start empty and are filled on their first lookup, each guarded by locking on the
	 * set itself.
	 */
	private static final Set<String> liveHosts = new HashSet<String>();
	private static final Set<String> quicOnlyHosts = new HashSet<String>();

	/**
	 * Every method but logException and isDebugMode writes nothing unless DebugLog.logEnabled is
	 * on.
	 */
	private com.zaltatro.common.network.log.NetLog.Logger callback = new com.zaltatro.common.network.log.NetLog.Logger() {
		@Override
		public void log(String msg) {
			if (DebugLog.logEnabled) {
				DebugLog.print(msg);
			}
		}

		@Override
		public void logDebug(String tag, String info) {
			if (DebugLog.logEnabled) {
				DebugLog.debug(tag, info);
			}
		}

		@Override
		public void logError(String tag, String info) {
			if (DebugLog.logEnabled) {
				DebugLog.error(tag, info);
			}
		}
		
		@Override
		public void logErrorWithStack(String tag, String info, Throwable tr) {
			if (DebugLog.logEnabled) {
				DebugLog.error(tag, info + getStackTraceText(tr));
			}
		}

		@Override
		public void logWarn(String tag, String info) {
			if (DebugLog.logEnabled) {
				DebugLog.warn(tag, info);
			}
		}

		@Override
		public void logException(Throwable t) {
			DebugLog.printException(t);
		}

		@Override
		public boolean isDebugMode() {
			return DebugLog.isDebugMode();
		}
	};

	/**
	 * Walks the whole cause chain first: if any link is an UnknownHostException the trace is
	 * dropped and only the message gets logged; otherwise the full trace is printed into a string.
	 */
	private String getStackTraceText(Throwable tr){
		if(tr == null){
			return "";
		}

		/*过滤掉java.net.UnknownHostException的堆栈信息*/
		for (Throwable t = tr; t != null; t = t.getCause()) {
	         if (t instanceof UnknownHostException) {
                 return "";
	         }
	     }
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		tr.printStackTrace(printWriter);
		// Flush so the buffered text reaches the StringWriter before it is read.
		printWriter.flush();
		return writer.toString();
	}

	/**
	 * Private so instances come only through getInstance, whose first call runs loadConfig and so
	 * sets the shared statics.
	 */
	private NetworkSync() {
		loadConfig();
	}

	/**
	 * Double-checked locking on the class object, not on the lock field.
	 */
	public static NetworkSync getInstance() {
		if (instance == null) {
			synchronized (NetworkSync.class) {
				if (instance == null) {
					instance = new NetworkSync();
				}
			}
		}

		return instance;
	}

	/**
	 * Creates the singleton if needed; the result equals getInstance().
	 */
	public static NetworkSync getInstance2() {
		if (instance == null) {
			getInstance();
		}
		return instance;
	}

	/**
	 * 加载设置的地方
	 */
	private void loadConfig() {
		// Runs once per singleton; each static assignment below replaces the NetworkConfig default
		// for every reader.
		setDeviceType(DisplayUtils.getDeviceType());
		setAppVersion(DisplayUtils.getAppVersion(KGCommonApplication.getContext()));
		// The network switch follows debug mode rather than a config key.
		setNetworkEnabled(DebugLog.isDebugMode());
		KEY_USE_NEW_ROUTER = ConfigManager.getInstance().getBoolean(ConfigKeys.USE_NEW_ROUTER);
		NetworkConfig.enabled = ConfigManager.getInstance().getBoolean(ConfigKeys.NET_OPTIMIZE_ENABLED);
		// Timeouts come from plain getInt with no fallback, so the 10/15/20 second defaults are
		// always replaced.
		NetworkConfig.longTimeout = ConfigManager.getInstance().getInt(ConfigKeys.LONG_TIMEOUT);
		NetworkConfig.longTimeoutRetry = ConfigManager.getInstance().getInt(ConfigKeys.LONG_TIMEOUT_RETRY);
		NetworkConfig.middleTimeout = ConfigManager.getInstance().getInt(ConfigKeys.MIDDLE_TIMEOUT);
		NetworkConfig.middleTimeoutRetry = ConfigManager.getInstance().getInt(ConfigKeys.MIDDLE_TIMEOUT_RETRY);
		NetworkConfig.shortTimeout =  ConfigManager.getInstance().getInt(ConfigKeys.SHORT_TIMEOUT);
		NetworkConfig.shortTimeoutRetry = ConfigManager.getInstance().getInt(ConfigKeys.SHORT_TIMEOUT_RETRY);
		NetworkConfig.retryMode= ConfigManager.getInstance().getIntOrDefault(ConfigKeys.RETRY_MODE, 1);

		// Values outside 1 to 3 fall back to 1, e.g. 0 or 5 become 1 while 2 is kept.
		if(retryMode <= 0 || retryMode > 3) {
			retryMode = 1;
		}

		KEY_USE_QUIC = ConfigManager.getInstance().getBooleanOrDefault(ConfigKeys.USE_QUIC, false);
		flags = ConfigManager.getInstance().getIntOrDefault(ConfigKeys.NET_FLAGS, 0);

		// Samples devices for QUIC: the last two uuid characters are read as hex (0 to 255), taken
		// modulo 100 and compared with QUIC_PERCENT. A uuid ending in "7f" gives 127, then 27, so
		// QUIC stays on at a threshold of 30 and turns off at 20. A non-hex tail throws, the
		// exception is swallowed and QUIC stays on, as it does for a uuid of two characters or
		// fewer.
		if (KEY_USE_QUIC && !DisplayUtils.isQuicSamplingExempt()) {
			try {
				String uuid = PreferenceManager2.getInstance().getUuid(KGCommonApplication.getContext());
				if (!TextUtils.isEmpty(uuid) && uuid.length() > 2) {
					String tail = uuid.substring(uuid.length() - 2);
					int hexValue = Integer.parseInt(tail, 16);

					float threshold = ConfigManager.getInstance().getFloat(ConfigKeys.QUIC_PERCENT);				
					KEY_USE_QUIC = (hexValue % 100) < threshold;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The first caller computes and stores the mask under the lock; every later caller, including
	 * one that loses the race inside the lock, reads it back from the CommonStats slot that
	 * computeSettingFlags writes, with 0 if it is absent.
	 */
	@Override
	public int getSettingFlags() {
		int flag = 0;

		if (!initialized) {
			synchronized (this) {
				if (!initialized) {
					flag = computeSettingFlags();
					initialized = true;
				} else {
					flag = CommonStats.getInstance().getInt(165, 0);
				}
			}
		} else {
			flag = CommonStats.getInstance().getInt(165, 0);
		}

		if (DebugLog.logEnabled) {
			DebugLog.debug("kg_net", "recValue: " + Integer.toBinaryString(flag));
		}

		return flag;
	}

	/**
	 * Bit 0x1 follows isNetSettingBit0On and bit 0x2 follows isNetSettingBit1On, so both on gives
	 * 3 (binary "11"). The mask is stored in CommonStats before it is returned so getSettingFlags
	 * can read it later.
	 */
	public int computeSettingFlags() {
		int flag = 0;
		if (AudioEffectPreferences.getInstance().isNetSettingBit1On()) {
			flag |= 0x2;
		}

		if (AudioEffectPreferences.getInstance().isNetSettingBit0On()) {
			flag |= 0x1;
		}

		if (DebugLog.logEnabled) {
			DebugLog.debug("kg_net", "setting: " + Integer.toBinaryString(flag));
		}

		CommonStats.getInstance().putInt(165, flag);
		return flag;
	}

	/** A switch the flags are built from has changed: recompute and store them again. */
	public void onSettingChanged() {
		// Locks on the same object as getSettingFlags, so initialized is only marked after the new
		// mask has been stored.
		synchronized (this) {
			computeSettingFlags();
			initialized = true;
		}
	}

	/**
	 * Builds the singleton first so loadConfig, including QUIC sampling, has run before the static
	 * switch is read.
	 */
	public static boolean isQuicEnabled() {
		if (instance == null) {
			NetworkSync.getInstance();
		}
		return NetworkConfig.KEY_USE_QUIC;
	}

	/**
	 * 获取自定义的Socket协议处理类
	 */
	@Override
	public String getSocketApiClassName(){
		return com.zaltatro.common.network.protocol.SocketProtocolHandler.class.getName();
	};

	/**
	 * 获取自定义的Http协议处理类
	 */
	@Override
	public String getHttpApiClassName(){ return com.zaltatro.common.network.protocol.HttpProtocolHandler.class.getName(); };

	/**
	 * Answers from UserPrefs rather than the statsEnabled field of the base class.
	 */
	@Override
	public boolean isStatsEnabled() {
		return UserPrefs.isStatsEnabled();
	}

	@Override
	public void reportRetryStatistics(RetryStatistics rs){
		// Copies the four statistic fields into an entity for the IPC report.
		RetryStaticsEntity e = new RetryStaticsEntity();
		e.category = rs.category;
		e.source = rs.source;
		e.detail = rs.detail;
		e.count = rs.count;
		RetryStaticsIpc.report(e);
	}

	@Override
	public void countTraffic(){
		TrafficIpc.count(TrafficType.TRAFFIC_PROTOCOL);
	}

	@Override
	public void addTraffic(long length){
		TrafficIpc.add(TrafficType.TRAFFIC_PROTOCOL , length);
	}

	@Override
	public boolean isNetworkLayerEnabled(){
		return RetryStaticsIpc.isNetworkLayerEnabled();
	}

	@Override
	public com.zaltatro.common.network.handler.UrlHandler createUrlHandler(String url) {
		return UrlHandlerFactory.create(url);
	}

	@Override
	public com.zaltatro.common.network.retry.RetryStrategy getRetryStrategy() {
		// Test mode wins; otherwise SmartDispatcher is used when SmartLineManager is enabled, else
		// the default strategy.
		if(DebugLog.testMode){
			return TestRetryStrategy.getInstance();
		}else{
			return SmartLineManager.getInstance().isEnabled() ? SmartDispatcher.getInstance() : DefaultRetryStrategy.getInstance();
		}
	}

	@Override
	public com.zaltatro.common.network.log.NetLog.Logger getLogger() {
		return callback;
	}
	@Override
	public boolean isFlagBit0Set() {
		return (flags & 0x1) != 0;
	}
	@Override
	public boolean isFlagBit1Set() {
		return (flags & 0x2) != 0;
	}
	@Override
	public boolean isFlagBit2Set() {
		return (flags & 0x4) != 0;
	}

	@Override
	public boolean isFlagBit3Set() {
		return (flags & 0x8) != 0;
	}

	/**
	 * 获取当前用户ID
	 */
	@Override
	public long getUserId() {
		// Any exception from UserPrefs gives 0.
		try {
			return UserPrefs.getValidUserId();
		} catch (Exception e) {
		}

		return 0L;
	}

	@Override
	public long getRetryIntervalMs() {
		return HostConfig.getRetryIntervalMs();
	}

	@Override
	public int getMaxRetryCount() {
		return HostConfig.getMaxRetryCount();
	}

	@Override
	public boolean isHostAllowed(String url) {
		return HostConfig.isHostAllowed(url);
	}

	/**
	 * Gate for getRouteHost, isLiveHost and isQuicHost: with routing inactive they answer null or
	 * false.
	 */
	private static boolean isRoutingSupported() {
		return HostConfig.isRoutingActive();
	}

	/**
	 * 根据原始主机和主机列表，选择路由目标主机
	 * @param originalUrl 原始URL
	 * @param hostChain 主机列表
	 * @return 路由目标主机，不满足路由条件时返回null
	 */
	@Override
	public String getRouteHost(String originalUrl, List<UrlHostEntity> hostChain) {
		// URL为空或路由功能未启用时返回null
		if (TextUtils.isEmpty(originalUrl) || !isRoutingSupported()) {
			return null;
		}

		// An unparsable URL leaves the host null, which returns null below. Group hosts are keyed
		// by the original host, route hosts by its group id. Example: host a in group g with group
		// hosts [a, b] and route hosts [r1, r2] gives r1 for a chain of [a, b], and null if the
		// chain holds c.
		String originalHost = null;
		String path = null;
		try {
			Uri uri = Uri.parse(originalUrl);
			if (uri != null) {
				originalHost = uri.getHost();
				path = uri.getPath();
			}
		} catch (Exception e) {
		}

		// 检查主机是否为空
		if (TextUtils.isEmpty(originalHost)) {
			return null;
		}

		synchronized (lock) {
			// 1. 检查该主机是否有路由组信息，没有则不启用路由
			String groupId = null;
			Map<String, String> hostGroupNames = HostConfig.getHostGroupNames();
			if (hostGroupNames != null) {
				groupId = hostGroupNames.get(originalHost);
			}
			
			if (TextUtils.isEmpty(groupId)) {
				return null; // 没有路由组信息，不启用路由
			}

			// 2. 获取组内主机列表
			List<String> groupHosts = null;
			Map<String, List<String>> allGroupHosts = HostConfig.getGroupHosts();
			if (allGroupHosts != null) {
				groupHosts = allGroupHosts.get(originalHost);
			}
			
			if (groupHosts == null || groupHosts.isEmpty()) {
				return null; // 组内没有主机列表，不启用路由
			}

			// 3. 检查主机链中的所有主机是否都在组内
			if (hostChain != null) {
				// Chain entries with an empty host are skipped rather than failing the check.
				for (UrlHostEntity urlHost : hostChain) {
					if (!TextUtils.isEmpty(urlHost.host) && !groupHosts.contains(urlHost.host)) {
						return null; // 主机不在组内，不启用路由
					}
				}
			}

			// 4. 获取路由目标主机列表
			List<String> routeHosts = null;
			Map<String, List<String>> allRouteHosts = HostConfig.getRouteHosts();
			if (allRouteHosts != null) {
				routeHosts = allRouteHosts.get(groupId);
			}
			
			String targetHost = null;
			if (routeHosts != null && !routeHosts.isEmpty()) {
				// 总是返回路由列表中的第一个主机
				targetHost = routeHosts.get(0);
			}
			
			if (TextUtils.isEmpty(targetHost)) {
				return null; // 路由列表为空，不启用路由
			}

			// 5. 检查路径是否在支持列表中
			if (path != null) {
				Map<String, Set<String>> extraHosts = HostConfig.getGroupExtraHosts();
				if (extraHosts != null && !extraHosts.isEmpty()) {
					Set<String> paths = extraHosts.get(originalHost);
					if (paths != null && !paths.isEmpty()) {
						if (!paths.contains(path)) {
							return null; // 路径不在支持列表中，不启用路由
						}
					}
				}
			}

			// 6. 返回第一个目标主机
			return targetHost;
		}
	}

	/**
	 * 根据当前主机和路由主机，返回：
	 * 1. 路由头名称（x-router）
	 * 2. 该路由对应的组内主机（groupHost）
	 * 两列表按位置一一对应
	 */
	@Override
	public Pair<String, String> getRouterHeader(String currentHost, String nextRoute) {
		// nextRoute's index in the group's route list picks the group host at the same index.
		// Example: routes [r1, r2] with group hosts [h1, h2] and nextRoute r2 give ("x-router",
		// h2); with group hosts [h1] the index 1 is out of range and currentHost is used. A route
		// missing from the list gives null.
		if (TextUtils.isEmpty(currentHost) || TextUtils.isEmpty(nextRoute)) {
			return null;
		}

		synchronized (lock) {
			// 获取主机所属的路由组
			String groupId = null;
			Map<String, String> hostGroupNames = HostConfig.getHostGroupNames();
			if (hostGroupNames != null) {
				groupId = hostGroupNames.get(currentHost);
			}
			
			if (TextUtils.isEmpty(groupId)) {
				return null; // 没有路由组信息，不启用路由
			}

			// 获取组内主机列表和路由列表
			List<String> groupHosts = null;
			List<String> routeHosts = null;
			Map<String, List<String>> allGroupHosts = HostConfig.getGroupHosts();
			Map<String, List<String>> allRouteHosts = HostConfig.getRouteHosts();
			
			if (allGroupHosts != null) {
				groupHosts = allGroupHosts.get(currentHost);
			}
			if (allRouteHosts != null) {
				routeHosts = allRouteHosts.get(groupId);
			}

			if (groupHosts == null || groupHosts.isEmpty() || 
			    routeHosts == null || routeHosts.isEmpty()) {
				return null;
			}

			// 如果下一个路由在列表中
			int targetIdx = routeHosts.indexOf(nextRoute);
			
			if (targetIdx >= 0) {
				// 返回 路由名和对应的groupHost
				String routeName = "x-router";
				// 找到该路由对应的groupHost（按位置对应）
				String groupHostForRoute = currentHost; // 默认使用当前主机
				if (targetIdx < groupHosts.size()) {
					groupHostForRoute = groupHosts.get(targetIdx);
				}
				return new Pair<>(routeName, groupHostForRoute);
			}

			return null;
		}
	}

	/**
	 * 判断是否在直播主机列表中
	 */
	@Override
	public boolean isLiveHost(String host) {
		// The set is filled only once routing is active and a non-empty host is asked about;
		// matching is exact string equality.
		if (!isRoutingSupported() || TextUtils.isEmpty(host)) {
			return false;
		}

		synchronized (liveHosts) {
			if (liveHosts.isEmpty()) {
				liveHosts.add("m0live.media.example");
				liveHosts.add("s0live.media.example");
				liveHosts.add("m0live.cloud.media.example");
				liveHosts.add("m0livequic.media.example");
				liveHosts.add("m1live.media.example");
				liveHosts.add("m2live.media.example");
				liveHosts.add("s1live.media.example");
				liveHosts.add("s2live.media.example");
				liveHosts.add("m1live.cloud.media.example");
				liveHosts.add("m2live.cloud.media.example");
				liveHosts.add("m1livequic.media.example");
				liveHosts.add("m2livequic.media.example");
			}
			return liveHosts.contains(host);
		}
	}

	/**
	 * 判断是否是 QUIC 主机
	 */
	@Override
	public boolean isQuicHost(String host) {
		// The three QUIC names here are also in liveHosts, so a QUIC host is always a live host
		// too.
		if (!isRoutingSupported() || TextUtils.isEmpty(host)) {
			return false;
		}

		synchronized (quicOnlyHosts) {
			if (quicOnlyHosts.isEmpty()) {
				quicOnlyHosts.add("m0livequic.media.example");
				quicOnlyHosts.add("m1livequic.media.example");
				quicOnlyHosts.add("m2livequic.media.example");
			}
			return quicOnlyHosts.contains(host);
		}
	}

	@Override
	public int getFallbackIntervalSeconds() {
		return HostConfig.getFallbackIntervalSeconds();
	}

	@Override
	public boolean isLiveClientEnabled() {
		return LiveHttpClient.isEnabled();
	}
}
