/*
 * Abstract base for the network layer's settings, checked through the HostFilter interface it
 * implements. Per-instance fields hold device type, app version and switches behind setters, while
 * timeouts, retryMode and the router and QUIC switches are public statics that every reader shares
 * and that a subclass may overwrite at load time. The abstract methods make a subclass supply
 * logging, retry statistics, traffic counting, a retry strategy and URL handlers. The remaining
 * methods return false, 0 or null until a subclass overrides them, so a bare subclass reports
 * every feature off and gives no routing.
 */
package com.zaltatro.common.network;

import android.support.v4.util.Pair;

import com.zaltatro.common.network.netgate.HostEntry.UrlHostEntity;
import com.zaltatro.common.network.retrystatics.RetryStatistics;

import java.util.List;

/**
 * 网络系统使用到的外部配置
 *
 */
public abstract class NetworkConfig implements HostFilter {
	/**
	 * Defaults that stay in place until a subclass calls the setters below.
	 */
	private String deviceType = "Phone";
	private String appVersion = "201";
	private boolean networkEnabled = true;
	private boolean statsEnabled = true;
	/** How many more times a request of these settings is tried after it fails. */
	protected int retryCount;

	//-----时间控制-----
	//time 时间
	public static int shortTimeout = 10 * 1000;
	/**
	 * Each short, middle and long timeout has a twin for the retry attempt; all six are static, so
	 * one overwrite by NetworkSync.loadConfig changes them for every reader.
	 */
	public static int shortTimeoutRetry = 10 * 1000;
	public static int middleTimeout = 15 * 1000;
	public static int middleTimeoutRetry = 15 * 1000;
	public static int longTimeout = 20 * 1000;
	public static int longTimeoutRetry = 20 * 1000;

	//是否打开优化措施
	public static boolean enabled = true;
	
	/**
	 * NetworkSync keeps this within 1 to 3 and falls back to 1 otherwise.
	 */
	public static int retryMode = 1;

	public static boolean KEY_USE_NEW_ROUTER = false;
	public static boolean KEY_USE_QUIC = false;

	public abstract com.zaltatro.common.network.log.NetLog.Logger getLogger();

	public abstract boolean isNetworkLayerEnabled();
	public abstract void reportRetryStatistics(RetryStatistics retryStatistics);
	public abstract void countTraffic();
	public abstract void addTraffic(long time);
	public abstract com.zaltatro.common.network.retry.RetryStrategy getRetryStrategy();
	public abstract com.zaltatro.common.network.handler.UrlHandler createUrlHandler(String url);

	/**
	 * 获取自定义的SocketApiClass类的全路径
	 * @return 默认为null
	 */
	public String getSocketApiClassName(){ return null ;  };
	/**
	 * 获取自定义的HttpApiClass类的全路径
	 * @return 默认为null
	 */
	public String getHttpApiClassName(){ return  null ;  };

	@Deprecated
	public String getAppVersion() {
		return appVersion;
	}

	@Deprecated
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setNetworkEnabled(boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	public boolean isStatsEnabled() {
		return this.statsEnabled;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Default of 0 means no setting bits; NetworkSync builds a real mask.
	 */
	public int getSettingFlags() {
		return 0;
	}
	/**
	 * The four bit checks all answer false here; NetworkSync tests bits 0x1, 0x4, 0x2 and 0x8 of
	 * its configured flags.
	 */
	public boolean isFlagBit0Set() {
		return false;
	}
	public boolean isFlagBit1Set() {
		return false;
	}
	public boolean isFlagBit2Set() {
		return false;
	}
	public boolean isFlagBit3Set() { return false; }
	public long getUserId() { return 0L; }
	public long getRetryIntervalMs() { return 0L; }
	public int getMaxRetryCount() { return 0; }
	/**
	 * Returning false and null by default leaves every host disallowed and unrouted.
	 */
	public boolean isHostAllowed(String url) { return false; }
	public String getRouteHost(String originalUrl, List<UrlHostEntity> hostChain) { return null; }

	public Pair<String, String> getRouterHeader(String host, String path) { return null; }
	public boolean isLiveHost(String host) { return false; }
	public boolean isQuicHost(String host) { return false; }
	public int getFallbackIntervalSeconds() { return 0; }

	public boolean isLiveClientEnabled() { return false; }

	/** Whether the settings know the network to be down, so that no request is tried. */
	public boolean isOffline() { return false; }
}
