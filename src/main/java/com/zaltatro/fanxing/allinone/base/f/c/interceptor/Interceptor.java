package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.request.NetRequest;

/**
 * One link of a request's interceptor chain. A request passes the links head to tail before it
 * is sent; its response passes them tail to head. Each link hands on through its continuation,
 * or holds the request back by not doing so.
 */
public interface Interceptor {

    void onRequest(Continuation chain, NetRequest request);

    void onResponse(Continuation chain, NetRequest request);

    /** Hands the request on to the next link of the chain in the given direction. */
    interface Continuation {
        void proceedRequest(NetRequest request);

        void proceedResponse(NetRequest request);
    }
}
