package com.zaltatro.fanxing.allinone.base.request;

import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;

/** Receives the outcome of a live-service request, on the main thread when the request asks for it. */
public interface HttpCallback<T> {

    void onSuccess(HttpResponse<T> response);

    void onFailure(HttpResponse<T> response);
}
