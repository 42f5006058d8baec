/*
 * Builds and caches the HTTP client instances the network layer sends requests through, and picks
 * one per call from the URL, the timeouts, the proxy settings and whether keep-alive is on.
 * getClient is the synchronized entry point: it clamps the timeouts, then either builds a fresh
 * client for gateway calls or hands off to selectClient, which reuses one of six cached clients
 * and rebuilds it only when its recorded timeouts or proxy differ from the request's. Each cached
 * client has matching static fields that record what it was built with, and only its rebuild
 * method writes them. setMaxConnections switches keep-alive on once; after that, keep-alive
 * clients share one lazily created long-lived pool.
 */
package com.zaltatro.common.network;

import android.annotation.TargetApi;
import android.text.TextUtils;

import d.ae;
import d.j;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;

@TargetApi(16)
public class HttpClientFactory {

	/**
	 * Shared by plainClient, proxyClient and the getClient gateway builder when the keep-alive
	 * path is not taken.
	 */
	public static j connectionPool = new j(5, 10,
			TimeUnit.SECONDS);
	/**
	 * Used only by gatewayClient and gatewayProxyClient through rebuildGatewayClients.
	 */
	public static j gatewayConnectionPool = new j(2,
			5, TimeUnit.MINUTES);

	/**
	 * Written only by getClient, when buildKeepAliveClient had no existing client to start from;
	 * later keep-alive builds fall back to it.
	 */
	private static volatile d.v sharedClient;
	private static volatile d.v proxyClient; // 代理
	private static volatile d.v sslClient; // 长连接代理
	private static volatile d.v plainClient;
	/**
	 * Starts false and only setMaxConnections writes it, setting it to true once; nothing sets it
	 * back.
	 */
	private static volatile boolean keepAliveEnabled; // 是否启用长连接
	private static volatile d.v keepAliveClient; // 长连接
	private static volatile d.v gatewayClient;
	private static volatile d.v gatewayProxyClient;
	/**
	 * Read only when getLongConnectionPool first creates the pool, so values set after that have
	 * no effect.
	 */
	private static volatile int maxConnections;
	/**
	 * connectTimeout and readTimeout record what plainClient was last built with. proxyClient and
	 * sslClient keep their own pairs.
	 */
	private static int connectTimeout;
	private static int readTimeout;
	/**
	 * Timeouts proxyClient was last built with; selectClient compares them against each call.
	 */
	private static int proxyConnectTimeout;
	private static int proxyReadTimeout;
	/**
	 * Timeouts keepAliveClient was last built with.
	 */
	private static int keepAliveConnectTimeout;
	private static int keepAliveReadTimeout;
	/**
	 * Timeouts sslClient was last built with.
	 */
	private static int keepAliveProxyConnectTimeout;
	private static int keepAliveProxyReadTimeout;
	/**
	 * Proxy proxyClient was last built with; null and 0 mean no proxy. proxyChanged also clears
	 * them.
	 */
	private static String proxyHost;
	private static int proxyPort;
	/**
	 * Proxy sslClient was last built with, in the same null-and-0 form.
	 */
	private static String keepAliveProxyHost;
	private static int keepAliveProxyPort;

	/**
	 * Created once by getLongConnectionPool and shared by keepAliveClient, sslClient and
	 * keep-alive gateway builds.
	 */
	private static j longConnectionPool;// 长连接的连接池

	private static SSLSocketFactory sslSocketFactory;// ssl工厂
	private static X509TrustManager trustManager;// 信任证书管理

	final static ThreadLocal<String> threadTag = new ThreadLocal<String>();
	final static ThreadLocal<String> threadHost = new ThreadLocal<String>();

	// 是否创建了新的Client ，供长连接初始化用
	private static boolean createdClient;

	/**
	 * Runs under the class lock, so the rebuild methods and the lazy getters it reaches never run
	 * at the same time. Gateway calls get a new client each time. Every other call gets a cached
	 * client from selectClient.
	 */
	static synchronized d.v getClient(String urlPrefix,
			boolean isGateway, int connectTimeout, int readTimeout,
			boolean useCmwap, com.zaltatro.common.network.proxy.ProxyConfig proxyConfig,
			long keepAliveTimeout,boolean isRealityTime,boolean isCurlAlive) {

		// The warning is checked before clamping, so a value of 0 is logged here and then raised
		// to 5000 below.
		if (connectTimeout < 10000 || readTimeout < 10000) {
			com.zaltatro.common.network.util.NetLog
					.log("the timeout value was set too short!");
		}
		
		// With isCurlAlive, only values of zero or below are replaced: 3000 stays 3000 and 0
		// becomes 5000. Otherwise anything under 5000 is raised, so 3000 becomes 5000.
		if(isCurlAlive){
			if(connectTimeout <= 0){
				connectTimeout = 5000;
			}
			if(readTimeout <= 0){
				readTimeout = 5000;
			}
		}else{
			if (connectTimeout < 5000){
				connectTimeout = 5000;
			}
			if (readTimeout < 5000){
				readTimeout = 5000;
			}
		}

		if (isGateway) {
			// 获取定制
			d.v.a_2 builder;
			// Keep-alive only applies when setMaxConnections has switched it on and the caller
			// asks for a real-time request.
			if (keepAliveEnabled && isRealityTime) {
				builder = buildKeepAliveClient(connectTimeout, readTimeout,
						proxyConfig, useCmwap, keepAliveTimeout);
			} else {
				builder = buildClient(connectTimeout, readTimeout, proxyConfig);
			}
			// 支持长连接的客户端，设置长连接池
			if (keepAliveEnabled && isRealityTime) {
				// 连接池 ，设置长连接
				builder.a(getLongConnectionPool());
			} else {
				// 连接池
				builder.a(connectionPool);
			}
			// A client built from a fresh builder becomes sharedClient, so the next keep-alive
			// build can start from it instead of from scratch.
			if (keepAliveEnabled && isRealityTime) {
				d.v cli = builder.a();
				if (createdClient) {
					sharedClient = cli;
					createdClient = false;
				}
				return cli;
			}
			// Not stored anywhere, so each gateway call outside keep-alive builds its own client
			// on connectionPool.
			return builder.a();
		}
		return selectClient(urlPrefix, connectTimeout, readTimeout, useCmwap,
				proxyConfig, keepAliveTimeout,isRealityTime);
	}

	/**
	 * Returns a cached client and rebuilds it only when its recorded settings differ. Changing
	 * keepAliveTimeout alone never triggers a rebuild.
	 */
	private static d.v selectClient(String urlPrefix,
			int connectTimeout, int readTimeout, boolean useCmwap,
			com.zaltatro.common.network.proxy.ProxyConfig proxyConfig, long keepAliveTimeout,boolean isRealityTime) {

		// The proxy clients are used only when a proxyConfig is given and useCmwap is true, so the
		// proxy checks below never see a null config.
		boolean normClient = (proxyConfig == null || !useCmwap);

		// urlPrefix must be non-null. Any occurrence of "gateway" in it selects the gateway
		// clients, which are built without timeouts and ignore connectTimeout and readTimeout.
		final boolean isGateway = urlPrefix.contains("gateway");

		if (isGateway) {

			if (normClient) {
				if (gatewayClient == null) {
					rebuildGatewayClients(null);
				}
				return gatewayClient;
			}
			// Any change of proxy rebuilds both proxied gateway clients from the given config.
			if (gatewayProxyClient == null || proxyChanged(proxyConfig))
				rebuildGatewayClients(proxyConfig);
			return gatewayProxyClient;

		}

		// 实时的
		if (keepAliveEnabled && isRealityTime) {
			// 如果用户没有设置cmwap，使用 keepAliveClient
			if (normClient) {
				// If keepAliveClient was built with 5000/5000 and this call asks for 5000/8000, it
				// is rebuilt and the new values are recorded.
				if (keepAliveClient == null || keepAliveConnectTimeout != connectTimeout
						|| keepAliveReadTimeout != readTimeout) {
					rebuildKeepAliveClient(connectTimeout, readTimeout,
							keepAliveTimeout);
				}
				return keepAliveClient;
			}
			if (sslClient == null || keepAliveProxyChanged(proxyConfig)
					|| keepAliveProxyConnectTimeout != connectTimeout
					|| keepAliveProxyReadTimeout != readTimeout) {
				// 实时长连接代理客户端
				rebuildKeepAliveProxyClient(connectTimeout, readTimeout,
						proxyConfig, keepAliveTimeout);
			}
			return sslClient;
		}

		if (normClient) {
			// Both timeouts must match the recorded pair for reuse; otherwise the client is
			// replaced on the same connectionPool.
			if (plainClient == null || HttpClientFactory.connectTimeout != connectTimeout
					|| HttpClientFactory.readTimeout != readTimeout)
				rebuildPlainClient(connectTimeout, readTimeout);
			return plainClient;
		}
		// Rebuilt when the proxy host or port differs from the last build, or either timeout
		// differs.
		if (proxyClient == null || proxyChanged(proxyConfig)
				|| proxyConnectTimeout != connectTimeout
				|| proxyReadTimeout != readTimeout) {
			rebuildProxyClient(connectTimeout, readTimeout, proxyConfig);
		}
		return proxyClient;
	}

	/**
	 * 根据参数构造一个客户端 Builder 对象
	 */
	private static d.v.a_2 buildClient(int connectTimeout,
			int readTimeout, com.zaltatro.common.network.proxy.ProxyConfig proxyConfig) {
		// A new builder on every call. Nothing here is cached and no recorded timeout is updated.
		// A proxy is added only when proxyConfig has a host.
		d.v.a_2 builder = ae.a();
		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		if (proxyConfig != null) {
			HttpHost proxy = proxyConfig.getProxyHost();
			if (proxy != null) {
				builder.a(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxy.getHostName(), proxy.getPort())));
			}
		}
		// 设置自定义的SocketFactory
		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);

		return builder;
	}

	/**
	 * 基于已有的长连接客户端构造 Builder 对象，没有时新建
	 */
	private static d.v.a_2 buildKeepAliveClient(
			int connectTimeout, int readTimeout,
			com.zaltatro.common.network.proxy.ProxyConfig proxyConfig, boolean useCmwap, long keepAliveTimeout) {

		// 获取原来的client
		d.v originClient = (proxyConfig != null && useCmwap) ? sslClient
				: keepAliveClient;
		if (originClient == null)
			originClient = sharedClient;

		d.v.a_2 builder;

		// Reset on every call, so getClient only sees true for a builder created from nothing in
		// this call.
		createdClient = false;
		if (originClient == null) {
			builder = ae.a();
			SSLSocketFactory factory = getSslSocketFactory();
			X509TrustManager manager = getTrustManager();
			if (factory != null && manager != null) {
				builder.do__4(factory, manager);
			}
			createdClient = true;
		} else {
			builder = ae.do__2(originClient);
		}

		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		// 设置长连接时间
		if (keepAliveTimeout > 0) {
			builder.if__2(keepAliveTimeout, TimeUnit.MILLISECONDS);
		} else {
			builder.if__2(0, TimeUnit.MILLISECONDS);
		}

		// Both branches set a Proxy, null when there is no proxy host, unlike buildClient, which
		// only sets one when a host exists.
		if (proxyConfig != null) {
			HttpHost proxy = proxyConfig.getProxyHost();
			if (proxy != null) {
				builder.a(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxy.getHostName(), proxy.getPort())));
			} else {
				builder.a((Proxy) null);
			}
		} else {
			builder.a((Proxy) null);
		}

		// 设置自定义的SocketFactory
		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);
		return builder;

	}

	/**
	 * proxyConfig must be non-null, because getProxyHost is called on it without a check. Records
	 * the timeouts and the proxy so selectClient can tell later whether this client still fits.
	 */
	private static void rebuildProxyClient(int connectTimeout,
			int readTimeout, com.zaltatro.common.network.proxy.ProxyConfig proxyConfig) {
		d.v.a_2 builder = ae.a();
		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		proxyConnectTimeout = connectTimeout;
		proxyReadTimeout = readTimeout;
		// 如果代理主机为null，就不设置代理
		HttpHost proxy = proxyConfig.getProxyHost();
		if (proxy != null) {
			proxyHost = proxy.getHostName();
			proxyPort = proxy.getPort();
			builder.a(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxyHost, proxyPort)));
		} else {
			// A config without a host is recorded as null and 0, the same form proxyChanged treats
			// as no proxy.
			proxyHost = null;
			proxyPort = 0;
		}
		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);
		// 关闭之前客户端的资源
		if (proxyClient != null) {
			proxyClient.s().a().shutdown();
		}
		proxyClient = builder.a(connectionPool).a();
	}

	/**
	 * Records the timeouts first so the next selectClient call with the same values reuses this
	 * client.
	 */
	private static void rebuildPlainClient(int connectTimeout, int readTimeout) {
		d.v.a_2 builder = ae.a();
		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		HttpClientFactory.connectTimeout = connectTimeout;
		HttpClientFactory.readTimeout = readTimeout;

		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);
		plainClient = builder.a(connectionPool).a();
	}

	/**
	 * The proxy address comes from proxyConfig.
	 */
	private static void rebuildGatewayClients(
			com.zaltatro.common.network.proxy.ProxyConfig proxyConfig) {

		boolean useProxy = proxyConfig != null;

		d.v.a_2 builder = ae.a();
		HttpHost proxy = useProxy ? proxyConfig.getProxyHost() : null;
		if (proxy != null) {
			builder.a(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxy.getHostName(), proxy.getPort())));
		}
		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);

		if (useProxy) {
			gatewayProxyClient = builder.a(gatewayConnectionPool).a();
		} else {
			gatewayClient = builder.a(gatewayConnectionPool).a();
		}
	}

	/**
	 * proxyConfig must be non-null. The previous sslClient is shut down before its replacement is
	 * built. The SSL factory is applied only when both it and the trust manager were obtained.
	 */
	private static void rebuildKeepAliveProxyClient(int connectTimeout,
			int readTimeout, com.zaltatro.common.network.proxy.ProxyConfig proxyConfig, long keepAliveTimeout){

		d.v.a_2 builder = ae.a();
		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		keepAliveProxyConnectTimeout = connectTimeout;
		keepAliveProxyReadTimeout = readTimeout;

		HttpHost proxy = proxyConfig.getProxyHost();
		if (proxy != null) {
			keepAliveProxyHost = proxy.getHostName();
			keepAliveProxyPort = proxy.getPort();
			builder.a(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					keepAliveProxyHost, keepAliveProxyPort)));
		} else {
			keepAliveProxyHost = null;
			keepAliveProxyPort = 0;
		}

		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		// 设置自定义的HostnameVerifier
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);
		if (sslClient != null) {
			sslClient.s().a().shutdown();
		}

		// 设置长连接时间
		if (keepAliveTimeout > 0) {
			builder.if__2(keepAliveTimeout,TimeUnit.MILLISECONDS);
		}

		SSLSocketFactory factory = getSslSocketFactory();
		X509TrustManager manager = getTrustManager();
		if (factory != null && manager != null) {
			// 设置SSLSocketFactory
			builder.do__4(factory, manager);
		}
		// 设置长链接的链接池
		sslClient = builder.a(getLongConnectionPool()).a();

	}

	/**
	 * Like rebuildKeepAliveProxyClient but without a proxy, recording its timeouts in
	 * keepAliveConnectTimeout and keepAliveReadTimeout.
	 */
	private static void rebuildKeepAliveClient(int connectTimeout,
			int readTimeout,  long keepAliveTimeout) {

		d.v.a_2 builder = ae.a();
		builder.a(connectTimeout, TimeUnit.MILLISECONDS);
		builder.b(readTimeout, TimeUnit.MILLISECONDS).c(readTimeout,
				TimeUnit.MILLISECONDS);
		keepAliveConnectTimeout = connectTimeout;
		keepAliveReadTimeout = readTimeout;

		builder.do__3(com.zaltatro.common.network.SocketConfig.getInstance().getSocketFactory());
		builder.a(com.zaltatro.common.network.SocketConfig.getInstance().getHostnameVerifier());
		builder.do__2(500, TimeUnit.MILLISECONDS);
		// 设置长连接时间
		if (keepAliveTimeout > 0) {
			builder.if__2(keepAliveTimeout,TimeUnit.MILLISECONDS);
		}

		SSLSocketFactory factory = getSslSocketFactory();
		X509TrustManager manager = getTrustManager();
		if (factory != null && manager != null) {
			// 设置SSLSocketFactory
			builder.do__4(factory, manager);
		}

		// 设置长链接的链接池
		keepAliveClient = builder.a(getLongConnectionPool()).a();
	}

	/**
	 * Compares the request's proxy with the recorded proxyHost and proxyPort. With host null and
	 * port 0 recorded, a config pointing at host h port 80 returns true. A config without a host
	 * returns false. A null config clears the recorded pair as a side effect when it was set.
	 */
	private static boolean proxyChanged(
			com.zaltatro.common.network.proxy.ProxyConfig proxyConfig) {
		if (proxyConfig == null) {
			if (proxyPort == 0 && TextUtils.isEmpty(proxyHost)) {
				return false;
			}
			proxyPort = 0;
			proxyHost = null;
			return true;
		}

		HttpHost proxy = proxyConfig.getProxyHost();
		if (proxy == null) {
			return proxyPort != 0 || !TextUtils.isEmpty(proxyHost);
		}
		return !(TextUtils.equals(proxy.getHostName(), proxyHost) && proxy
				.getPort() == proxyPort);
	}

	/**
	 * Same comparison as proxyChanged, against the pair recorded by rebuildKeepAliveProxyClient.
	 */
	private static boolean keepAliveProxyChanged(
			com.zaltatro.common.network.proxy.ProxyConfig proxyConfig) {
		if (proxyConfig == null) {
			if (keepAliveProxyPort == 0 && TextUtils.isEmpty(keepAliveProxyHost)) {
				return false;
			}
			keepAliveProxyPort = 0;
			keepAliveProxyHost = null;
			return true;
		}

		HttpHost proxy = proxyConfig.getProxyHost();
		if (proxy == null) {
			return keepAliveProxyPort != 0 || !TextUtils.isEmpty(keepAliveProxyHost);
		}
		return !(TextUtils.equals(proxy.getHostName(), keepAliveProxyHost) && proxy
				.getPort() == keepAliveProxyPort);
	}

	/**
	 * 启用长连接并设置长连接最大连接数，只生效一次。
	 */
	static void setMaxConnections(int conns){
		// The unlocked check skips the lock once keep-alive is on. The second check inside the
		// lock keeps two racing callers from both writing maxConnections.
		if (keepAliveEnabled) {
			return;
		}
		synchronized (HttpClientFactory.class) {
			if (keepAliveEnabled) {
				return;
			}
			maxConnections = conns;
			keepAliveEnabled = true;
		}
	}

	static boolean isKeepAliveEnabled() {
		return keepAliveEnabled;
	}

	private static j getLongConnectionPool() {
		if (longConnectionPool == null) {
			int conns = maxConnections;
			// Clamped to between 2 and 15: an unset 0 becomes 2 and 20 becomes 15.
			conns = Math.max(2, Math.min(15, conns));
			longConnectionPool = new j(conns, 5, TimeUnit.MINUTES);
		}
		return longConnectionPool;
	}

	private static SSLSocketFactory getSslSocketFactory() {

		// Stays null when no trust manager can be obtained, and is tried again on the next call.
		if (sslSocketFactory == null) {
			X509TrustManager manager = getTrustManager();
			if (manager != null)
				sslSocketFactory = createSslSocketFactory(manager);
		}
		return sslSocketFactory;
	}

	private static X509TrustManager getTrustManager() {
		if (trustManager == null) {
			// Any failure is swallowed and leaves the field null, so callers skip the SSL setup
			// and the next call retries.
			try {
				trustManager = d.a.c_2.a();
			} catch (Throwable e) {
			}
		}
		return trustManager;
	}

	/**
	 * Returns null when the SSL context cannot be initialised, and getSslSocketFactory then stays
	 * null.
	 */
	private static SSLSocketFactory createSslSocketFactory(
			X509TrustManager trustManager) {
		try {
			SSLContext sslContext = d.a.g.e_2.b().d();
			TrustManager[] trustManagers = { trustManager };
			sslContext.init(null, trustManagers, null);
			SSLSocketFactory factory = sslContext.getSocketFactory();
			return factory;
		} catch (GeneralSecurityException e) {
		}
		return null;
	}
}
