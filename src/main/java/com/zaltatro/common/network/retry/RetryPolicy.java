package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.d.NetRequest;

import org.apache.http.HttpResponse;

/**
 * One more try of a request, on the address its RetryRequest names, and what to do with its
 * outcome. The methods return 0 to go on with the next try.
 */
public interface RetryPolicy {

    RetryRequest getRequest();

    int onError(Exception e, NetRequest request);

    int onResponse(NetRequest request, HttpResponse response);
}
