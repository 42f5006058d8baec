/*
 * Carries one request's inputs (context, params, callback, converter, interceptors,
 * callback-thread flag) together with the state and response that NetDispatcher's stages write as
 * it moves through. The state and response setters are package-private, so only code in this
 * package changes them, and state access is synchronized so a change made on one thread is seen by
 * the processor on another.
 */
package com.zaltatro.fanxing.allinone.base.request;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.net.request.response.converter.ResponseParser;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;
import com.zaltatro.fanxing.allinone.base.http.RequestParams;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.InterceptorChainApi;

import java.util.List;

public class NetRequest<T> {
    /**
     * Codes used by NetDispatcher: 0 new, 1 fetching, 2 finished, 3 finished with a connect or
     * socket timeout, 4 closed, which makes processing and delivery stop.
     */
    private int state = 0;
    private RequestParams request;
    private HttpCallback<T> callback;
    private ResponseParser converter;
    /**
     * Null until the processor sets it; ResponseDelivery reports a null response as a failure.
     */
    private HttpResponse<T> response;
    private List<InterceptorChainApi.InterceptorNode> interceptors;
    private Context context;
    private boolean callbackOnMain;


    /**
     * The converter may be null; it is needed only when the callback's type is neither byte[] nor
     * String.
     */
    public NetRequest(Context context, RequestParams request, HttpCallback<T> callback, ResponseParser converter,
                      List<InterceptorChainApi.InterceptorNode> interceptors, boolean callbackOnMain) {
        this.context = context;
        this.callback = callback;
        this.converter = converter;
        this.interceptors = interceptors;
        this.request = request;
        this.callbackOnMain = callbackOnMain;
    }

    public Context getContext() {
        return context;
    }

    public RequestParams getRequest() {
        return request;
    }

    public HttpResponse<T> getResponse() {
        return response;
    }

    public HttpCallback<T> getCallback() {
        return callback;
    }

    public boolean isCallbackOnMain() {
        return callbackOnMain;
    }

    public synchronized int getState() {
        return state;
    }

    public List<InterceptorChainApi.InterceptorNode> getInterceptors() {
        return interceptors;
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    void setResponse(HttpResponse<T> response) {
        this.response = response;
    }

    public ResponseParser getConverter() {
        return converter;
    }
}
