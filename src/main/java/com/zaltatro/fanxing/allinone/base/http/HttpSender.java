package com.zaltatro.fanxing.allinone.base.http;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;

/** Sends one live-service request and waits for its response. */
public interface HttpSender {

    /** Never throws: a failure comes back as a response that carries the error. */
    HttpResponse<byte[]> send(Context context, RequestParams params);
}
