package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.d.NetRequest;

import org.apache.http.HttpResponse;

/**
 * A retry on its request's address, for the given host and port. Its outcome goes on to the
 * policy it was made with, when there is one.
 */
public class RetryHandler implements RetryPolicy {

    private final RetryRequest request;
    private final RetryPolicy callback;
    private String host;
    private int port;
    protected Exception lastException;

    public RetryHandler(RetryRequest request, RetryPolicy callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public RetryRequest getRequest() {
        return request;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public int onError(Exception e, NetRequest r) {
        lastException = e;
        return callback == null ? 0 : callback.onError(e, r);
    }

    @Override
    public int onResponse(NetRequest r, HttpResponse response) {
        return callback == null ? 0 : callback.onResponse(r, response);
    }

    @Override
    public String toString() {
        return "RetryHandler={host: " + host + ", port: " + port + "}-" + request;
    }
}
