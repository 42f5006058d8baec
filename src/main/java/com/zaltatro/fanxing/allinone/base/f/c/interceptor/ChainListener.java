package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.request.NetRequest;

/** Sends the request once it has passed every interceptor, or takes an interceptor's failure. */
public interface ChainListener {

    <T> void process(NetRequest<T> request);

    <T> void processError(NetRequest<T> request, Throwable e);
}
