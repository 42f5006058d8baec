package com.zaltatro.fanxing.allinone.base.net.http;

import org.apache.http.Header;

/**
 * The outcome of one live-service request: the status, headers and body as received, the body
 * converted to the type the callback asks for (data), whether it came from the cache, and the
 * error, if any (an interceptor may set one on a received response).
 */
public class HttpResponse<T> {
    public final int statusCode;
    public final Header[] headers;
    public final byte[] rawBytes;
    public final T data;
    public final boolean fromCache;
    public Throwable error;

    /** A request that failed before a response arrived. */
    public HttpResponse(Throwable error) {
        this(0, null, null, null, false, error);
    }

    public HttpResponse(int statusCode, Header[] headers, byte[] rawBytes, T data, boolean fromCache, Throwable error) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.rawBytes = rawBytes;
        this.data = data;
        this.fromCache = fromCache;
        this.error = error;
    }
}
