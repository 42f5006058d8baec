package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.request.NetRequest;

/** A request's interceptor chain, as the request processor sees it. */
public interface InterceptorChainApi {

    /** Runs the response back through the interceptors, tail to head. */
    void processResponse(NetRequest request);

    /** A named interceptor, as requests carry them and the chain links them. */
    interface InterceptorNode {
        String getName();

        Interceptor getInterceptor();
    }
}
