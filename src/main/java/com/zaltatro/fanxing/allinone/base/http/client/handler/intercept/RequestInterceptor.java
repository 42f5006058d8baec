package com.zaltatro.fanxing.allinone.base.http.client.handler.intercept;

/**
 * The interceptor a caller hands a live-service request (RequestBuilder.setInterceptor); the request
 * carries it in its RequestParams once the router config has been applied.
 */
public interface RequestInterceptor {
}
