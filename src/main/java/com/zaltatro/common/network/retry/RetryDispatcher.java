package com.zaltatro.common.network.retry;

import android.content.Context;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.HttpErrorException;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.d.NetRequest;
import com.zaltatro.common.network.helper.NetworkHelper;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetGateUtils;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.retrystatics.RetryStatistics;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs a request of the network layer and, when an address fails, tries it again on the next one:
 * the request's other urls, then the hosts the netgate gives for its host. Each try is recorded in
 * the request's RetryStatistics, which are reported when more than one address was tried.
 * As a RetryStrategy it gives a registered user (a web page) the next address after a failure.
 */
public class RetryDispatcher implements RetryStrategy {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The addresses each registered tag has tried. */
    private final Map<String, List<String>> tried = new HashMap<>();

    public RetryStatistics getStatistics(Context context) {
        return new RetryStatistics(context);
    }

    public void request(NetRequest request, ResponseHandler<Object> handler, NetConfig config) {
        send(request, handler, null, config);
    }

    public void request(NetRequest request, NetConfig.Listener listener, NetConfig config) {
        send(request, null, listener, config);
    }

    /**
     * The tries after the first: one per other url, then one per host the netgate gives for the
     * first url's host (when the filter allows it).
     */
    public List<RetryPolicy> getRetryList(List<String> urls, boolean detect, HostFilter filter) {
        List<RetryPolicy> list = new ArrayList<>();
        if (urls == null || urls.isEmpty()) {
            return list;
        }
        String first = urls.get(0);
        for (int i = 1; i < urls.size(); i++) {
            list.add(newRetry(first, urls.get(i)));
        }
        HostKeyProtocolEntity entity = NetworkHelper.findHostEntity(first, filter);
        if (entity != null && entity.urlHosts != null) {
            for (HostEntry.UrlHostEntity host : entity.urlHosts) {
                String url = NetGateUtils.buildUrl(host.port, host.host, first);
                if (url != null && !url.equals(first)) {
                    list.add(newRetry(first, url));
                }
            }
        }
        return list;
    }

    private static RetryPolicy newRetry(String original, String url) {
        RetryRequest r = new RetryRequest();
        r.domain = original;
        r.url = url;
        return new RetryHandler(r, null);
    }

    @Override
    public void register(String tag) {
        synchronized (tried) {
            tried.put(tag, new ArrayList<String>());
        }
    }

    @Override
    public void unregister(String tag) {
        synchronized (tried) {
            tried.remove(tag);
        }
    }

    /** The first try goes to the address given. */
    @Override
    public String resolveUrl(String tag, String url) {
        return url;
    }

    /** The first retry address for the url that the tag hasn't tried yet; null for an unregistered tag. */
    @Override
    public String getRetryUrl(String tag, String url) {
        synchronized (tried) {
            List<String> done = tried.get(tag);
            if (done == null || url == null) {
                return null;
            }
            done.add(url);
            for (RetryPolicy p : getRetryList(Collections.singletonList(url), false, NetworkSync.getInstance())) {
                String next = p.getRequest().url;
                if (!done.contains(next)) {
                    done.add(next);
                    return next;
                }
            }
            return null;
        }
    }

    private void send(NetRequest request, ResponseHandler<Object> handler, NetConfig.Listener listener,
                      NetConfig config) {
        RetryStatistics stats = getStatistics(KGCommonApplication.getContext());
        stats.startRequest(request);
        List<RetryPolicy> tries = new ArrayList<>();
        tries.add(null);
        tries.addAll(getRetryList(Collections.singletonList(request.getUrl()), false, NetworkSync.getInstance()));
        OkHttpClient client = config == null ? CLIENT : CLIENT.newBuilder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS).build();
        Exception last = null;
        int lastCode = 0;
        for (RetryPolicy policy : tries) {
            String url = policy == null ? request.getUrl() : policy.getRequest().url;
            stats.startAttempt(url);
            long start = SystemClock.elapsedRealtime();
            byte[] content;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                lastCode = response.code();
                stats.setAttemptCode(lastCode);
                if (!response.isSuccessful()) {
                    throw new HttpErrorException("HTTP " + lastCode + " " + response.message());
                }
                ResponseBody body = response.body();
                content = body == null ? new byte[0] : body.bytes();
                stats.finishAttempt(null);
                if (policy != null) {
                    policy.getRequest().costMs = SystemClock.elapsedRealtime() - start;
                    policy.onResponse(request, new BasicHttpResponse(HttpVersion.HTTP_1_1, lastCode, response.message()));
                }
            } catch (Exception e) {
                last = e;
                stats.finishAttempt(e);
                if (policy != null) {
                    policy.getRequest().costMs = SystemClock.elapsedRealtime() - start;
                    policy.onError(e, request);
                }
                if (listener != null) {
                    listener.onEvent(url, false);
                }
                continue;
            }
            report(stats);
            if (handler != null) {
                handler.setContext(content);
            }
            if (listener != null) {
                listener.onValueSet(new String(content, Charset.forName("UTF-8")));
                listener.onEvent(url, true);
            }
            return;
        }
        if (handler != null) {
            handler.onContentException(ResponseHandler.ERROR_CONTENT, last == null ? null : last.getMessage(), lastCode, null);
        }
        report(stats);
    }

    private static void report(RetryStatistics stats) {
        if (stats.count > 1) {
            NetworkSync.getInstance().reportRetryStatistics(stats);
        }
    }
}
