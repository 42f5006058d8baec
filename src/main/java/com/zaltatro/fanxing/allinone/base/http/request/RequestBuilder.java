/*
 * Fluent contract for configuring one HTTP request: setters return the builder so calls chain, and
 * execute or executeAsync end the chain by producing a NetRequest that reports to the given
 * HttpCallback.
 */
package com.zaltatro.fanxing.allinone.base.http.request;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.request.NetRequest;
import com.zaltatro.fanxing.allinone.base.http.client.cache.CachePolicy;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.Interceptor;
import com.zaltatro.fanxing.allinone.base.http.client.handler.encoder.BodyEncoder;
import com.zaltatro.fanxing.allinone.base.http.client.handler.intercept.RequestInterceptor;
import com.zaltatro.fanxing.allinone.base.net.request.response.converter.ResponseParser;
import com.zaltatro.fanxing.allinone.base.http.request.executor.Executor2;

import java.util.HashMap;

import org.json.JSONObject;

public interface RequestBuilder {

    RequestBuilder setUrl(String url);

    RequestBuilder setBody(Object object);

    RequestBuilder setBodyEncoder(BodyEncoder bodyEncoder);

    /**
     * Both add to the same parameter map, so a key added by either call is overwritten by a later
     * add with that key.
     */
    RequestBuilder addJsonParams(JSONObject jsonParams);

    RequestBuilder addMapParams(HashMap<String, Object> param);

    /**
     * useGet, usePost and setMethod all set the same method field; the last call wins.
     */
    RequestBuilder useGet();

    RequestBuilder usePost();

    RequestBuilder setMethod(String method);

    RequestBuilder setRetryCount(int retryCount);

    RequestBuilder addCallback(String key, Interceptor callback);

    RequestBuilder setResponseParser(ResponseParser responseParser);

    RequestBuilder setExecutor(Executor2 executor);

    RequestBuilder setCachePolicy(CachePolicy policy);

    RequestBuilder setMode(int mode);

    RequestBuilder setConnectTimeout(long miliseconds);

    RequestBuilder setReadTimeout(long miliseconds);

    /**
     * Sets connect and read timeouts to one value in milliseconds.
     */
    RequestBuilder setTimeouts(long timeout);

    RequestBuilder setInterceptor(RequestInterceptor requestInterceptor);

    RequestBuilder setPriority(int priority);

    RequestBuilder setNetConfig(NetConfig netConfig);

    /**
     * Controls whether cache-hit lookup applies to this request.
     */
    RequestBuilder setCacheable(boolean cacheable);

    <T> NetRequest<T> execute(HttpCallback<T> callback);

    <T> NetRequest<T> executeAsync(HttpCallback<T> callback);

}
