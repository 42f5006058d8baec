/*
 * Mutable bag of request settings. FanxingHttpClient reads it to build or reuse a task, and
 * RequestEntity reads it for the URL, method, headers and body.
 */
package com.zaltatro.fanxing.allinone.base.http;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.fanxing.allinone.base.http.client.cache.CachePolicy;
import com.zaltatro.fanxing.allinone.base.http.client.handler.intercept.RequestInterceptor;

public class RequestParams {
    public NetConfig reusableTask;
    public HostProvider hostProvider;
    public String tag;
    public Header[] headers;
    public String method = "GET";
    public String url;
    public Map<String, Object> params;
    public HttpEntity entity;
    /**
     * Also mapped to a reused task's HTTP version: 1 to 4 are kept, other values become 2.
     */
    public int retryCount = 2;
    /**
     * Retry is switched on only when this is above zero.
     */
    public int maxAttempts = 0;
    public long connectTimeout;
    public long readTimeout;
    public boolean cacheEnabled;
    public boolean followRedirects = true;
    public boolean reuseConnection = true;
    public boolean routerEnabled = false;
    public boolean dnsEnabled = false;
    public CachePolicy cacheConfig;

    public int priority = 0;
    public RequestInterceptor callback;

}
