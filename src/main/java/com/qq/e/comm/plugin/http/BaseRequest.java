/*
 * Holds the parts of an outgoing HTTP request: URL, method, body, headers, query parameters and a
 * redirect flag. A POST built from a parameter map has the map form-encoded into the body, while
 * other methods keep the map and buildUrl later appends it as a query string. Headers and
 * parameters are exposed only through read-only views, so callers change them through addHeader
 * and addParam.
 */
package com.qq.e.comm.plugin.http;

import android.net.Uri;

import com.qq.e.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public abstract class BaseRequest implements Request2 {

    private boolean followRedirects = true;
    private byte[] body;
    private Method method;
    private String url;
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params = new HashMap<String, String>();
    /** headersView 和 paramsView 用于提供只读不可变的headers和params */
    private Map<String, String> headersView = Collections.unmodifiableMap(headers);
    private Map<String, String> paramsView = Collections.unmodifiableMap(params);

    private int connectTimeout;
    private int readTimeout;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public BaseRequest(String url, Method method, byte[] body) {
        this.url = url;
        this.method = method;
        if (body == null) {
            this.body = null;
        } else {
            // Copies the array so later changes the caller makes to its own array do not alter the
            // body sent.
            this.body = body.clone();
        }
    }

    public BaseRequest(String url, Map<String, String> params, Method method) {
        this.url = url;
        this.method = method;
        // For POST each entry is URL-encoded as UTF-8 and joined with &; for example {q: "a b", n:
        // "1"} gives a body such as q=a+b&n=1, in the map's iteration order.
        if (Method.POST == method) {
            StringBuilder b = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = URLEncoder.encode(entry.getKey(), "utf-8");
                    String val = URLEncoder.encode(entry.getValue(), "utf-8");
                    if (b.length() > 0) {
                        b.append("&");
                    }
                    b.append(key).append("=").append(val);
                }
                // An empty map leaves body null and adds no Content-Type header.
                if (b.length() > 0) {
                    body = b.toString().getBytes("utf-8");
                    addHeader("Content-Type", "application/x-www-form-urlencoded");
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (params != null) {
            this.params.putAll(params);
        }
    }

    @Override
    public byte[] getBody() throws Exception {
        return body;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headersView;
    }

    @Override
    public Map<String, String> getParams() {
        return paramsView;
    }

    @Override
    public void addHeader(String key, String value) {
        // Pairs whose key or value StringUtil.isEmpty reports as empty are dropped without being
        // stored.
        if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    @Override
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String buildUrl() {
        // With no parameters the URL is returned untouched; otherwise each one is appended as an
        // encoded query parameter, so a URL ending in /p with k=v becomes /p?k=v, after any query
        // it already had.
        if (getParams().isEmpty()) {
            return getUrl();
        }
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (Map.Entry<String, String> e : getParams().entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public boolean isFollowRedirects() {
        return followRedirects;
    }

}
