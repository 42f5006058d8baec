package com.zaltatro.svapm.core.http;

import android.os.Looper;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 内部请求调用转发，处理同步异步
 */
public class AckRouter implements AckRequestSender {

    /** 同步 */
    private SyncHttpClient syncClient;
    /** 异步 */
    private AsyncHttpClient asyncClient;

    /**
     * All requests share this instance and its two clients.
     */
    public static AckRouter getInstance() {
        return RouterHolder.INSTANCE;
    }

    private AckRouter() {
        syncClient = new AckSyncHttpClient();
        asyncClient = new AckAsyncHttpClient();
    }

    @Override
    public void sendGet(AckRequest req, AsyncHttpResponseHandler handler) {
        // On the main looper the handler gets setUseSynchronousMode(false) and the sync client is used; other
        // threads use the async client.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.setUseSynchronousMode(false);
            syncClient.get(req.context, req.url, req.headers, req.params, handler);
        } else {
            asyncClient.get(req.context, req.url, req.headers, req.params, handler);
        }
    }

    @Override
    public void sendPost(AckRequest req, AsyncHttpResponseHandler handler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.setUseSynchronousMode(false);
            // Without an entity the request is posted with its params; with one, it is posted
            // with the entity and params are not passed.
            if (req.entity == null) {
                syncClient.post(req.context, req.url, req.headers, req.params, req.contentType, handler);
            } else {
                syncClient.post(req.context, req.url, req.headers, req.entity, req.contentType, handler);
            }
        } else {
            if (req.entity == null) {
                asyncClient.post(req.context, req.url, req.headers, req.params, req.contentType, handler);
            } else {
                asyncClient.post(req.context, req.url, req.headers, req.entity, req.contentType, handler);
            }
        }
    }

    /**
     * Holder class: the JVM creates INSTANCE once, on first getInstance, with thread-safe class
     * initialization.
     */
    private static class RouterHolder {
        private static AckRouter INSTANCE = new AckRouter();
    }
}
