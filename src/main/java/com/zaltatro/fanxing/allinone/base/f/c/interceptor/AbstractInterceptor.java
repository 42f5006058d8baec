package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.request.NetRequest;

/** An interceptor that hands the request and the response on unchanged; subclasses override one side. */
public abstract class AbstractInterceptor implements Interceptor {

    @Override
    public void onRequest(Continuation chain, NetRequest request) {
        chain.proceedRequest(request);
    }

    @Override
    public void onResponse(Continuation chain, NetRequest request) {
        chain.proceedResponse(request);
    }
}
