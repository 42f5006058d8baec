package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.request.NetRequest;

/** Hands the response to the request's callback once it has passed every interceptor, or the failure. */
public interface ErrorHandler {

    <T> void deliver(NetRequest<T> request);

    <T> void deliverError(NetRequest<T> request, Throwable e);
}
