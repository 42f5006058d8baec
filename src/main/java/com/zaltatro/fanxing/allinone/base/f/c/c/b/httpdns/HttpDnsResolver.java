/*
 * Resolves a domain's host to IP addresses over HTTP, using a list of DNS servers that rotates,
 * and reports the outcome to a Handler. resolve() picks a server and sends an async request. Its
 * callback parses the reply: success goes through onResolved and any error through
 * onResolveFailed, and each of these posts a DnsMessage. setHandler and setDnsServers must be
 * called first, or every resolve fails at once.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.httpdns;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.http.request.HttpRequestBuilder;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainKeyInfo;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;

import java.util.Arrays;
import java.util.regex.Pattern;

public class HttpDnsResolver {
	private volatile boolean resolving;
	private int failCount = 0;
	private int serverIndex = 0;
	private Handler handler;
	private int timeoutMs = 5000;
	private String[] dnsServers = null;
	private final Pattern ipPattern = Pattern.compile(
			"([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" +
					"(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Non-positive values are ignored, so the previous timeout stays in force (5000 ms by
	 * default).
	 */
	public void setTimeoutMs(int timeoutMs) {
		if (timeoutMs > 0) {
			this.timeoutMs = timeoutMs;
		}
	}

	public void setDnsServers(String[] dns) {
		NetworkProfiler.log("addDNSServerIp() -->" + Arrays.toString(dns));
		// A copy is kept, so later edits to the caller's array do not change the rotation; a null
		// array throws here.
		this.dnsServers = dns.clone();
	}

	public void resolve(final DomainKeyInfo keyInfo) {
		NetworkProfiler.log("=======begin requestHttpDNS: " + keyInfo.getDomainKey());
		if (handler == null || this.dnsServers == null) {
			onResolveFailed(keyInfo);
			return;
		}
		// switch to the next DNS server after repeated failures
		if (failCount > 2) {
			// Three straight failures (a count above 2) advance the index and restart the count;
			// with two servers, index 1 wraps back to 0.
			serverIndex++;
			if (serverIndex >= this.dnsServers.length) {
				serverIndex = 0;
			}
			failCount = 0;
		}
		resolving = true;
		String server = null;
		// An empty server list leaves server null, which ends in a failure report.
		if (this.dnsServers.length > 0) {
			server = this.dnsServers[serverIndex % this.dnsServers.length];
		}
		if (server == null) {
			onResolveFailed(keyInfo);
			return;
		}
		String httpDNSUrl = String.format("http://%s/d?dn=%s&ttl=1", server, keyInfo.getDomainHost());
		NetworkProfiler.log("httpDNSUrl: " + httpDNSUrl);
		HttpRequestBuilder.create(AppContext.getContext())
				.setUrl(httpDNSUrl)
				.setTimeouts(timeoutMs)
				.executeAsync(new HttpCallback<String>() {
					@Override
					public void onSuccess(HttpResponse<String> response) {
						try {
							String result = response.data;
							NetworkProfiler.log("httpDNS response ---> " + result);
							String[] params = result.split(",");
							if (params.length != 2) {
								throw new Exception("result is wrong, result:" + result);
							}

							String[] ipArr = params[0].split(";");
							int ttl = Integer.valueOf(params[1]);

							if (ipArr.length <= 0) {
								throw new Exception("ipArr is Empty");
							}
							for (String ip : ipArr) {
								if (!isIpAddress(ip)) {
									throw new Exception("result " + ip + " is not a ip address");
								}
							}
							failCount = 0;
							onResolved(keyInfo, ipArr, ttl);
						} catch (Exception ex) {
							failCount++;
							onResolveFailed(keyInfo);
						} finally {
							resolving = false;
						}
					}

					@Override
					public void onFailure(HttpResponse<String> response) {
						failCount++;
						resolving = false;
						onResolveFailed(keyInfo);
					}
				});
	}

	/**
	 * Clears the retries, stores the IPs and sets hitCount to three quarters of the TTL (ttl 600
	 * gives 450), then posts what code 11 to the handler.
	 */
	private void onResolved(final DomainKeyInfo keyInfo, String[] ipArr, int ttl) {
		NetworkProfiler.log(">>>>>>>requestHttpDNS success:" + keyInfo.getDomainKey());
		keyInfo.retryCount = 0;
		keyInfo.updateIps(ipArr);
		// refresh before the TTL runs out
		keyInfo.hitCount = (int) (ttl * 0.75);
		keyInfo.lastUsedTime = SystemClock.elapsedRealtime();
		DnsMessage message = new DnsMessage();
		message.request = keyInfo;
		Message msg = handler.obtainMessage(11, message);
		handler.sendMessage(msg);
	}

	private void onResolveFailed(final DomainKeyInfo keyInfo) {
		NetworkProfiler.log(">>>>>>>requestHttpDNS fail:" + keyInfo.getDomainKey());
		// Retries are counted only while a network is available, so failures while offline do not
		// grow retryCount.
		if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
			keyInfo.retryCount++;
		}
		// resolve() can get here with no handler, and then nothing is posted; otherwise the
		// failure is posted as what code 12.
		if (handler == null) {
			return;
		}
		DnsMessage message = new DnsMessage();
		message.request = keyInfo;
		Message msg = handler.obtainMessage(12, message);
		handler.sendMessage(msg);
	}

	private boolean isIpAddress(String ip) {
		boolean ok = false;
		if (TextUtils.isEmpty(ip) || ip.length() < 7 || ip.length() > 15) {
			return ok;
		}
		return ipPattern.matcher(ip).find();
	}
}
