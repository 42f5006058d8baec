/*
 * Resolves a domain by an HTTP GET to one of the configured servers and checks that the reply has
 * the form "ip;ip,ttl". Success sends message 11 with the IPs; failure sends message 12 without
 * them. After more than two failures in a row across all domains, the next request moves to the
 * next server. The DomainInfo records its own failure count, a TTL-derived version and the update
 * time; the reply is handled later in an HTTP callback.
 */
package com.zaltatro.fanxing.allinone.base.dns.http;

import static com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager.logDebug;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.http.request.HttpRequestBuilder;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.dns.domain.DomainInfo;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpDNS请求解析器
 * 通过HttpDNS服务器获取域名的ip地址列表
 *
 */
public class HttpDnsResolver {

    private Handler handler;
    private int timeoutMs;
    private String[] serverHosts;
    /**
     * Applied with find, so a match anywhere in the string is enough.
     */
    private Pattern ipPattern;
    /**
     * Consecutive failures across all domains; reset on success or when the server rotates.
     */
    private int failCount;
    private int serverIndex;
    /**
     * Volatile, so a write made inside the HTTP callback is seen by readers on other threads.
     */
    private volatile boolean querying;

    public void requestDns(final DomainInfo domainInfo) {
        // Fake domains go straight to message 12 through sendDnsFailMessage, which leaves the
        // entry's failCount unchanged.
        if (domainInfo.isFakeDomain()) { // 假域名不请求HttpDNS
            sendDnsFailMessage(domainInfo);
            return;
        }

        logDebug("=======begin requestHttpDNS: " + domainInfo.getDomain());

        if (handler == null || serverHosts == null) {
            onHttpDnsFail(domainInfo);
            return;
        }
        // Rotation happens only when a new request starts. Example: failCount 3 with 2 servers at
        // index 1 wraps to index 0 and resets failCount to 0.
        if (failCount > 2) {
            serverIndex++;
            if (serverIndex >= serverHosts.length) {
                serverIndex = 0;
            }
            failCount = 0;
        }
        querying = true;
        String serverHost = null;
        if (serverHosts.length > 0) {
            // The modulo guards against an index left over from a longer array; an empty array
            // leaves serverHost null, which is handled as a failure.
            serverHost = serverHosts[serverIndex % serverHosts.length];
        }
        if (serverHost == null) {
            onHttpDnsFail(domainInfo);
            return;
        }
        String httpDNSUrl = String.format("http://%s/d?dn=%s&ttl=1", serverHost, domainInfo.getDomain());

        logDebug("httpDNSUrl: " + httpDNSUrl);
        HttpRequestBuilder.create(AppContext.getContext())
                .setUrl(httpDNSUrl)
                .setTimeouts(timeoutMs)
                .executeAsync(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(HttpResponse<String> response) {
                        try {
                            String result = response.data;
                            logDebug("httpDNS response ---> " + result);
                            String[] ipArr;
                            String[] params = result.split(",");
                            if (params.length != 2) {
                                throw new Exception("result is wrong, result:" + result);
                            }
                            String ips = params[0];
                            int ttl = Integer.valueOf(params[1]);
                            ipArr = ips.split(";");
                            if (ipArr.length <= 0) {
                                throw new Exception("ipArr is Empty");
                            }
                            for (String ip : ipArr) {
                                if (!isValidIp(ip)) {
                                    throw new Exception("result " + ip + " is not a ip address");
                                }
                            }

                            failCount = 0;
                            onHttpDnsSuccess(domainInfo, ipArr, ttl);
                        } catch (Exception e) {
                            failCount++;
                            onHttpDnsFail(domainInfo);
                        } finally {
                            // Clears querying on both the success and the failure outcome of a
                            // received response.
                            querying = false;
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse<String> response) {
                        // A transport failure counts toward server rotation in the same way as a
                        // malformed reply.
                        failCount++;
                        querying = false;
                        onHttpDnsFail(domainInfo);
                    }
                });
    }

    private void onHttpDnsSuccess(final DomainInfo domainInfo, String[] ipArr, int ttl) {
        logDebug(">>>>>>>requestHttpDNS success:" + domainInfo.getDomain());
        domainInfo.failCount = 0;
        // Keeps 75% of the TTL, truncated: a TTL of 600 gives 450 and a TTL of 1 gives 0.
        domainInfo.version = (int) (ttl * 0.75);    // 缓存时间
        // elapsedRealtime is monotonic, so later age checks are not affected by wall-clock
        // changes.
        domainInfo.lastUpdateTime = SystemClock.elapsedRealtime();

        DnsResultMessage resultMessage = new DnsResultMessage();
        resultMessage.entry = domainInfo;
        resultMessage.ips = ipArr;
        Message message = handler.obtainMessage(
                11, resultMessage);
        handler.sendMessage(message);
    }

    private void onHttpDnsFail(final DomainInfo domainInfo) {
        logDebug(">>>>>>>requestHttpDNS fail:" + domainInfo.getDomain());
        // The entry's failure count grows only while the network is available, so offline failures
        // are not charged to the domain.
        if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            domainInfo.failCount++;
        }
        // With no handler, the failure count is still updated but no message is sent.
        if (handler == null) {
            return;
        }
        DnsResultMessage resultMessage = new DnsResultMessage();
        resultMessage.entry = domainInfo;
        Message message = handler.obtainMessage(
                12, resultMessage);
        handler.sendMessage(message);
    }

    private void sendDnsFailMessage(DomainInfo domainInfo) {
        if (handler == null) {
            return;
        }
        DnsResultMessage resultMessage = new DnsResultMessage();
        resultMessage.entry = domainInfo;
        Message message = handler.obtainMessage(
                12, resultMessage);
        handler.sendMessage(message);
    }

    private boolean isValidIp(String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        int length = param.length();
        if (length < 7 || length > 15) {
            return false;
        }
        Matcher m = ipPattern.matcher(param);
        return m.find();
    }
}
