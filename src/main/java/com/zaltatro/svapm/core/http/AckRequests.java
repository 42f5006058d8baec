/*
 * Static entry points that pack their arguments into an AckRequest and send it through
 * RetryRequestSender, then AckHttpClient, then AckRouter. postEntity posts a prebuilt entity with
 * no headers or params, and get sends params with no headers.
 */
package com.zaltatro.svapm.core.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 统一Request生成
 */
public final class AckRequests {

    public static void postEntity(
            Context context,
            String url,
            HttpEntity entity,
            String contentType,
            AsyncHttpResponseHandler responseHandler) {
        // Headers and params are passed as null, so the entity is the whole request body.
        executePost(context, url, null, null, entity, contentType, responseHandler);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        executeGet(context, url, null, params, responseHandler);
    }

    private static void executeGet(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler){
        AckRequest req = buildRequest(context, url, headers, params, null, null);
        // A fresh sender per call, because each sender and its AckHttpClient hold the route state
        // of a single request.
        RetryRequestSender sender = new RetryRequestSender();
        sender.sendGet(req, responseHandler);
    }

    private static void executePost(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity,
            String contentType, AsyncHttpResponseHandler responseHandler) {
        AckRequest req = buildRequest(context, url, headers, params, entity, contentType);
        RetryRequestSender sender = new RetryRequestSender();
        sender.sendPost(req, responseHandler);
    }

    /**
     * Copies references only. A null entity makes AckRouter post params instead, and AckHttpClient
     * later rewrites url on this object when it switches routes.
     */
    private static AckRequest buildRequest(Context context, String url, Header[] headers, RequestParams params, HttpEntity entity, String contentType){
        AckRequest req = new AckRequest();

        req.context = context;
        req.url = url;
        req.headers = headers;
        req.params = params;
        req.contentType = contentType;

        req.entity = entity;
        return req;
    }
}
