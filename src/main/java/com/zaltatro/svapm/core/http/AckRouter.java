package com.zaltatro.svapm.core.http;

import android.os.Looper;

import com.zaltatro.svapm.b.b_2;
import com.zaltatro.svapm.b.d_2;
import com.zaltatro.svapm.b.r;

/**
 * 内部请求调用转发，处理同步异步
 */
public class AckRouter implements AckRequestSender {

    /** 同步 */
    private b_2 syncClient;
    /** 异步 */
    private r asyncClient;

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
    public void sendGet(AckRequest req, d_2 handler) {
        // On the main looper the handler gets do__5(false) and the sync client is used; other
        // threads use the async client.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.do__5(false);
            syncClient.do__5(req.context, req.url, req.headers, req.params, handler);
        } else {
            asyncClient.do__5(req.context, req.url, req.headers, req.params, handler);
        }
    }

    @Override
    public void sendPost(AckRequest req, d_2 handler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.do__5(false);
            // Without an entity the request is sent with params through do__6; with one, it goes
            // through do__7 and params are not passed.
            if (req.entity == null) {
                syncClient.do__6(req.context, req.url, req.headers, req.params, req.contentType, handler);
            } else {
                syncClient.do__7(req.context, req.url, req.headers, req.entity, req.contentType, handler);
            }
        } else {
            if (req.entity == null) {
                asyncClient.do__6(req.context, req.url, req.headers, req.params, req.contentType, handler);
            } else {
                asyncClient.do__7(req.context, req.url, req.headers, req.entity, req.contentType, handler);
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
