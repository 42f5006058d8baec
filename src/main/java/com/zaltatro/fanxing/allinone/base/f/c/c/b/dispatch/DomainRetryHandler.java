/*
 * Builds one retry handler per candidate protocol and reports each attempt's outcome to
 * SmartLineManager. buildRetries rewrites the original URL onto each candidate's host and port and
 * stores the candidate in a DispatchRetryExtraParam. The host parsed from the original URL is set
 * on each handler. onError reports a failure status that records whether SSL failed, and
 * onResponse reports success only when a positive cost was recorded. Both return 0.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.dispatch;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.network.HttpErrorException;
import com.zaltatro.common.network.d.NetRequest;
import com.zaltatro.common.network.netgate.NetGateUtils;
import com.zaltatro.common.network.retry.RetryHandler;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryRequest;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainStatus;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;

/**
 * <p/>
 * 智能调度重试处理逻辑
 * <p/>
 */
public class DomainRetryHandler extends RetryHandler {

    private DomainRetryHandler(RetryRequest request, RetryPolicy callback) {
        super(request, callback);
    }

    /**
     * 构建重试逻辑，以及重试策略
     *
     * @param originalUrl 初始URL
     * @param policy      初始重试策略
     * @param infos       探测出的备选协议信息
     * @return 重试逻辑列表
     */
    static List<RetryPolicy> buildRetries(String originalUrl, RetryPolicy policy, List<DomainProtocolInfo> infos) {
        // Returns null for missing input. Skipped candidates can instead leave an empty list.
        if (infos == null || infos.isEmpty() || TextUtils.isEmpty(originalUrl)) {
            return null;
        }
        // The host of the original URL goes to setHost, while the rewritten URL targets info.host.
        // A hostless original URL yields no retries.
        String host = extractHost(originalUrl);
        if (host == null) {
            return null;
        }
        List<RetryPolicy> list = new ArrayList<>();
        for (DomainProtocolInfo info : infos) {
            if (info == null) {
                continue;
            }
            if (TextUtils.isEmpty(info.host)) {
                continue;
            }
            String url = NetGateUtils.buildUrl(info.port, info.host, originalUrl);
            DispatchRetryExtraParam extra = new DispatchRetryExtraParam();
            extra.startTime = SystemClock.elapsedRealtime();
            extra.url = url;
            // The domain field holds the whole original URL, not just its host.
            extra.domain = originalUrl;
            extra.domainProtocolInfo = info;
            DomainRetryHandler handler = new DomainRetryHandler(extra, policy);
            handler.setPort(info.port);
            handler.setHost(host);
            list.add(handler);
        }
        return list;
    }

    @Override
    public int onError(Exception e, NetRequest request) {
        // Stored on the handler before reporting.
        lastException = e;
        RetryRequest retry = getRequest();
        if (retry instanceof DispatchRetryExtraParam) {
            DispatchRetryExtraParam param = (DispatchRetryExtraParam) retry;
            DomainProtocolInfo protocolInfo = param.domainProtocolInfo;
            if (protocolInfo != null) {
                int costMs = (int) param.costMs;
                boolean sslError = isSslError(e);
                // Status 1 marks failure and is reported even with zero cost, unlike onResponse.
                SmartLineManager.getInstance().onProbeResult(protocolInfo, new DomainStatus(1, costMs, sslError));
            }
        }
        return 0;
    }

    /**
     * True for an SSLException, or for an HttpErrorException whose message names an invalid
     * certificate authority. An empty message counts as false.
     */
    private boolean isSslError(Exception e) {
        if (e instanceof SSLException) {
            return true;
        }
        if (e instanceof HttpErrorException) {
            String msg = ((HttpErrorException) e).getErrorMessage();
            if (TextUtils.isEmpty(msg)) {
                return false;
            }
            return msg.contains("net::ERR_CERT_AUTHORITY_INVALID");
        }

        return false;
    }

    @Override
    public int onResponse(NetRequest request, HttpResponse response) {
        RetryRequest retry = getRequest();
        if (retry instanceof DispatchRetryExtraParam) {
            DispatchRetryExtraParam param = (DispatchRetryExtraParam) retry;
            DomainProtocolInfo protocolInfo = param.domainProtocolInfo;
            if (protocolInfo != null) {
                int costMs = (int) param.costMs;
                // Only positive costs are reported, so a response without timing is not recorded
                // as a zero-latency success.
                if (costMs > 0) {
                    SmartLineManager.getInstance().onProbeResult(protocolInfo, new DomainStatus(0, costMs));
                }
            }
        }
        return 0;
    }

    /**
     * Returns null on a parse failure or when the URL has no host.
     */
    private static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            return uri.getHost();
        } catch (Throwable e) {
            return null;
        }
    }

}
