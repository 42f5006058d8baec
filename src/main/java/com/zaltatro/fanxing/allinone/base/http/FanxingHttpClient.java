/*
 * Sends one synchronous HTTP request and turns the outcome into an HttpResponse of bytes. send
 * builds or reuses a NetConfig task from RequestParams. It runs the task with a RequestEntity that
 * wraps the params and a ResponseHolder that collects status, headers and body, then copies the
 * holder into the response. A new task gets a RouterNetworkConfig carrying the retry, router and
 * DNS flags, plus the timeouts. An Exception thrown while building or executing becomes an error
 * response instead of propagating.
 */
package com.zaltatro.fanxing.allinone.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.util.HeaderUtils;
import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.http.impl.FanxingNetworkTask;
import com.zaltatro.fanxing.allinone.base.http.impl.RouterNetworkConfig;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;

import org.apache.http.Header;

public class FanxingHttpClient implements HttpSender {

    /**
     * Holder-class idiom: the instance is created the first time getInstance touches ClientHolder,
     * and JVM class initialization makes that creation happen once.
     */
    private static class ClientHolder {
        private static final FanxingHttpClient instance = new FanxingHttpClient();
    }

    /**
     * @return The Singleton Instance.
     */
    public static HttpSender getInstance() {
        return ClientHolder.instance;
    }

    private FanxingHttpClient() {
    }

    /**
     * 发送一个同步请求
     *
     * @param context 应用上下文
     * @param params 请求参数
     * @return 请求返回，正常返回时，返回对象的 content和 contentRaw是相同的，即整个body响应体内容的全部读取
     * 参考：{@link HttpResponse}
     */
    @Override
    public HttpResponse<byte[]> send(Context context, RequestParams params) {
        try {
            NetConfig task = buildRequest(context, params);
            FanxingNetworkTask.RequestEntity requestEntity = new FanxingNetworkTask.RequestEntity(params);
            FanxingNetworkTask.ResponseHolder responseHolder = new FanxingNetworkTask.ResponseHolder();
            task.execute(requestEntity, responseHolder);
            // The same byte array fills both content and raw content, and an error object is
            // attached only when the holder reports a status of 300 or more.
            return new HttpResponse<byte[]>(
                    responseHolder.statusCode,
                    responseHolder.getResponseHeaders(),
                    responseHolder.getContent(),
                    responseHolder.getContent(),
                    hasCacheHeaders(responseHolder.getResponseHeaders()),
                    responseHolder.isSuccessful() ? null : new FanxingNetworkTask.RequestException(responseHolder.getErrorMessage())
            );
        } catch (Exception e) {
            Logger.debug("FANetCore", "KGHttpClient send error:" + e.getMessage());
            return new HttpResponse<byte[]>(e);
        }
    }

    private static NetConfig buildRequest(Context context, RequestParams params) {
        // A caller-supplied task skips router setup: only connection reuse and the version derived
        // from retryCount are refreshed, and the timeouts and config are left untouched here.
        if (params.reusableTask != null) {
            params.reusableTask.setReuseConnection(params.reuseConnection);
            params.reusableTask.setHttpVersion(toHttpVersion(params.retryCount));
            return params.reusableTask;
        }

        RouterNetworkConfig config = new RouterNetworkConfig(params.maxAttempts > 0, params.retryCount, params.hostProvider);
        config.setRouterEnabled(params.routerEnabled);
        config.setDnsEnabled(params.dnsEnabled);

        FanxingNetworkTask task = new FanxingNetworkTask(context, config);
        task.setConnectTimeout((int) params.connectTimeout, params.cacheEnabled);
        task.setReadTimeout((int) params.readTimeout, params.cacheEnabled);

        return task;
    }

    private static boolean hasCacheHeaders(Header[] responseHeader) {
        return !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-Modified-Since", responseHeader)) ||
                !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-None-Match", responseHeader));
    }

    /**
     * Values 1 to 4 pass through unchanged; anything else, for example 0 or 5, yields 2.
     */
    private static int toHttpVersion(int attempts) {
        switch (attempts) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        return 2;
    }
}
