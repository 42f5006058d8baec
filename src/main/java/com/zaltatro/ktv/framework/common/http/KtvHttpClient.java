package com.zaltatro.ktv.framework.common.http;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The karaoke module's HTTP client: requests with the parameters as the query (a form body for a
 * plain POST) or with an entity as the body, under the headers last set. The asynchronous calls run
 * in the background and hand the answer to their handler on the main thread: onSuccess for a 2xx
 * answer with its status, headers and body, onFailure with the status (0: no answer) and the error
 * text otherwise. The config key names the request in the log.
 */
public class KtvHttpClient {

    public interface ResponseHandler {
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onFailure(int statusCode, Header[] headers, String error);
    }

    /** A handler of the upload calls, answered as ResponseHandler. */
    public interface ResponseCallback extends ResponseHandler {
    }

    /** An answer of requestSync: its status, headers and body. */
    public static class Response {
        private final int statusCode;
        private final Header[] headers;
        private final byte[] body;

        Response(int statusCode, Header[] headers, byte[] body) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Header[] getHeaders() {
            return headers;
        }

        public byte[] getBody() {
            return body;
        }

        public boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300;
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile Header[] headers = new Header[0];

    /** The headers of the requests sent from now on (null: none). */
    public void setHeaders(Header[] headers) {
        this.headers = headers == null ? new Header[0] : headers;
    }

    /** A GET with params as the query. */
    public void requestWithParams(ConfigKey key, String url, Hashtable<String, Object> params, ResponseHandler handler) {
        enqueue(key, url, params, null, false, handler);
    }

    /** A POST of entity, with params as the query. */
    public void requestWithEntity(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity entity,
                                  ResponseHandler handler) {
        enqueue(key, url, params, entity, true, handler);
    }

    public void postEntity(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity entity,
                           ResponseHandler handler) {
        requestWithEntity(key, url, params, entity, handler);
    }

    public void upload(ConfigKey key, String url, Hashtable<String, Object> params, HttpEntity entity,
                       ResponseCallback callback) {
        requestWithEntity(key, url, params, entity, callback);
    }

    /** A POST of params as a form. */
    public void post(ConfigKey key, String url, Hashtable<String, Object> params, ResponseCallback callback) {
        enqueue(key, url, params, null, true, callback);
    }

    /**
     * Sends the request on the calling thread (post: params as a form body, else as the query) and
     * returns its answer, whatever its status; null when none came.
     */
    public Response requestSync(boolean post, ConfigKey key, String url, Hashtable<String, Object> params) {
        try {
            return execute(build(url, params, null, post));
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.d("KtvHttpClient", (key == null ? url : key.key) + " failed: " + e);
            return null;
        }
    }

    private void enqueue(final ConfigKey key, final String url, final Hashtable<String, Object> params,
                         final HttpEntity entity, final boolean post, final ResponseHandler handler) {
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                Response response;
                String error;
                try {
                    response = execute(build(url, params, entity, post));
                    error = response.isSuccess() ? null : "HTTP " + response.getStatusCode();
                } catch (IOException | IllegalArgumentException e) {
                    DebugLog.d("KtvHttpClient", (key == null ? url : key.key) + " failed: " + e);
                    response = null;
                    error = String.valueOf(e.getMessage());
                }
                deliver(handler, response, error);
            }
        });
    }

    private static void deliver(final ResponseHandler handler, final Response response, final String error) {
        if (handler == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess(response.getStatusCode(), response.getHeaders(), response.getBody());
                } else {
                    handler.onFailure(response == null ? 0 : response.getStatusCode(),
                            response == null ? new Header[0] : response.getHeaders(), error);
                }
            }
        });
    }

    private Request build(String url, Hashtable<String, Object> params, HttpEntity entity, boolean post)
            throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (post && entity == null) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                } else {
                    urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        for (Header header : headers) {
            request.addHeader(header.getName(), header.getValue());
        }
        if (entity != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            Header type = entity.getContentType();
            request.post(RequestBody.create(type == null ? null : MediaType.parse(type.getValue()), out.toByteArray()));
        } else if (post) {
            request.post(form.build());
        }
        return request.build();
    }

    private static Response execute(Request request) throws IOException {
        okhttp3.Response response = CLIENT.newCall(request).execute();
        try {
            List<Header> headers = new ArrayList<Header>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new BasicHeader(response.headers().name(i), response.headers().value(i)));
            }
            byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
            return new Response(response.code(), headers.toArray(new Header[0]), body);
        } finally {
            response.close();
        }
    }
}
