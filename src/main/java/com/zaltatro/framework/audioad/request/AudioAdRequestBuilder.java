/*
 * Collects the pieces of one request through chained setters and runs them through a new
 * AudioAdApiRequest on each attempt. Each attempt reads the builder's fields at call time, so
 * execute can switch the url between attempts. The newest ApmRecord is copied back into
 * requestRecord. With two or more urls, execute tries them in order and stops at the first
 * non-null result; otherwise it makes one attempt with the current url.
 */
package com.zaltatro.framework.audioad.request;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class AudioAdRequestBuilder<T> {
    private String url;
    private String[] urls;
    private String[] pathSegments;
    /**
     * Null by default, which AudioAdApiRequest sends as GET; only "POST" sends the body.
     */
    private String method ;
    /**
     * Handed to the request on every attempt; true unless changed.
     */
    private boolean cacheable = true;
    private Class<T> resultClass;
    /** Names the request in the log when it fails. */
    private String tag;
    private ApmRecord requestRecord;

    /**
     * Both maps belong to this builder. Setters copy entries in, so later changes to the caller's
     * map are not seen, and passing null empties them.
     */
    private Map<String,String> queryParams;
    private Map<String,String> headers;
    private RequestBody body;

    public AudioAdRequestBuilder(Class<T> resultClass){
        this.resultClass = resultClass;
        queryParams = new HashMap<>();
        headers = new HashMap<>();
    }

    public AudioAdRequestBuilder<T> setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public AudioAdRequestBuilder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Clears urls so execute makes a single attempt against this url.
     */
    public  AudioAdRequestBuilder<T> setUrl(String url){
        this.url = url;
        this.urls = null;
        return this;
    }

    /** The URLs to fail over between: execute tries them in turn until one gives a result. */
    public AudioAdRequestBuilder<T> setUrls(String[] urls) {
        this.urls = urls;
        // A null or empty array leaves the current url in place.
        if (urls != null && urls.length > 0) {
            this.url = urls[0];
        }
        return this;
    }

    /** The query parameters, such as a signed ApiParams map; replaces earlier ones like setQueryParams. */
    public AudioAdRequestBuilder<T> setParams(Map<String, String> params) {
        return setQueryParams(params);
    }

    public AudioAdRequestBuilder<T> setMethod(String method) {
        this.method = method;
        return this;
    }

    public AudioAdRequestBuilder<T> setPathSegments(String[] pathSegments) {
        this.pathSegments = pathSegments;
        return this;
    }

    public AudioAdRequestBuilder<T> setQueryParams(Map<String, String> queryParams) {
        this.queryParams.clear();
        if (queryParams != null){
            this.queryParams.putAll(queryParams);
        }
        return this;
    }

    public AudioAdRequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null){
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * This media type has no charset, unlike the string converter in AudioAdApiRequest. A later
     * setBody call replaces this body.
     */
    public AudioAdRequestBuilder<T> setJsonBody(String json){
        body = RequestBody.create(MediaType.parse("application/json"),json);
        return this;
    }

    public AudioAdRequestBuilder<T> setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public T execute(){
        // Fewer than two urls means one attempt. With a single entry, url already equals it
        // through setUrls.
        if (urls == null || urls.length < 2) {
            return executeOnce();
        }
        T result = null;
        // Example: with urls A, B, C, where A yields null and B a result, C is never tried and url
        // ends as B. If all three fail, the result is null and url is left as C.
        for (String candidate : urls) {
            url = candidate;
            result = executeOnce();
            if (result != null) {
                break;
            }
        }
        return result;
    }

    private T executeOnce(){
        // Its getters return the builder's fields as they are at call time, so each attempt sees
        // the url the loop just set.
        AudioAdApiRequest<T> audioAdApiRequest = new AudioAdApiRequest<T>() {
            @Override
            protected String getBaseUrl() {
                return url;
            }

            @Override
            protected String[] getPathSegments() {
                return pathSegments;
            }

            @Override
            protected String getMethod() {
                return method;
            }

            @Override
            protected Map<String, String> getQueryParams() {
                return queryParams;
            }

            @Override
            protected Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected RequestBody getBody() {
                return body;
            }

            @Override
            protected boolean isCacheable() {
                return cacheable;
            }

            @Override
            protected void onRecordUpdated(ApmRecord record) {
                // Each attempt overwrites the record, so getRequestRecord reflects only the last
                // attempt.
                requestRecord = record;
            }

            @Override
            protected Class<T> getResultType() {
                return resultClass;
            }
        };
        T result = audioAdApiRequest.execute();
        // Logged only when a tag was set and DebugLog.isDebug holds.
        if (result == null && tag != null && DebugLog.isDebug) {
            DebugLog.d(tag, "request failed: " + url);
        }
        return result;
    }

    public ApmRecord getRequestRecord() {
        return requestRecord;
    }
}
