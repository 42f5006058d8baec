package com.zaltatro.svapm.core.common.net;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zaltatro.svapm.core.http.AckSyncHttpClient;

import org.apache.http.HttpEntity;

/**
 * Sends requests through one shared synchronous client, so the handler has run when a call returns
 * and callers can read what it stored.
 */
public class HttpClientHelper {

    private static AckSyncHttpClient client;

    private static synchronized AckSyncHttpClient getClient() {
        if (client == null) {
            client = new AckSyncHttpClient();
        }
        return client;
    }

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        getClient().get(context, url, null, params, handler);
    }

    public static void post(Context context, String url, HttpEntity entity, String contentType,
                            ResponseHandlerInterface handler) {
        getClient().post(context, url, null, entity, contentType, handler);
    }
}
