package com.zaltatro.ktv.android.protocol.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to the sing service. A protocol adds its parameters and calls {@link #request}; the
 * answer {"status": 1, "data": ...} is read into the listener's class (String: the data's JSON
 * text) and handed to it on the main thread, any other status to its onError with the answer's
 * error_code. A protocol whose {@link #useCache()} says so keeps its answers in memory, and a
 * request that asks for it is first answered from there.
 */
public class BaseProtocol {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, String> CACHE = new HashMap<String, String>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    /** The client of the requests that a protocol sends itself (uploads, synchronous calls). */
    protected final com.zaltatro.ktv.framework.common.http.KtvHttpClient httpClient =
            new com.zaltatro.ktv.framework.common.http.KtvHttpClient();
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public BaseProtocol(Context context) {
        this.context = context;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** Whether this protocol's answers are kept for later requests. */
    protected boolean useCache() {
        return false;
    }

    /** Whether a good answer is kept for later requests; by default as useCache says. */
    protected boolean saveCache() {
        return useCache();
    }

    /** Whether the request needs a signed-in user; one that does is not sent while nobody is signed in. */
    protected boolean needLogin() {
        return false;
    }

    /** Whether a request that fails for the network is answered from the kept answer, when there is one. */
    protected boolean useLocalFallback() {
        return false;
    }

    /** The token the request was made with, reported beside its timing; none by default. */
    protected String getToken() {
        return null;
    }

    /** The APM record this protocol reports to; none by default. */
    protected ApmDataEnum getApmType() {
        return null;
    }

    /** The headers this protocol's requests carry; none by default. */
    protected Header[] getRequestHeaders() {
        return null;
    }

    /** The headers that name the client: its platform and version. */
    protected Header[] getCommonHeaders() {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return new Header[]{new BasicHeader("platform", "android"), new BasicHeader("version", String.valueOf(version))};
    }

    public void request(ConfigKey key, String url, ProtocolResponseListener listener) {
        sendRequestWithOption(key, url, false, listener);
    }

    public void sendRequest(ConfigKey key, String url, ProtocolResponseListener listener) {
        sendRequestWithOption(key, url, false, listener);
    }

    /** The request of a caller that waits on callback; the listener hands the answer on to it. */
    public void requestWithCallback(ConfigKey key, String url, ProtocolResponseListener listener, ResponseCallback callback) {
        sendRequestWithOption(key, url, false, listener);
    }

    /** The listener that a request sent with requestByKey hands its answer to. */
    private ProtocolResponseListener keyResponseListener;

    public void setResponseListener(ProtocolResponseListener listener) {
        this.keyResponseListener = listener;
    }

    /** Sends the request to the config key's address, answering the listener set before; that listener hands on to callback. */
    public void requestByKey(ConfigKey key, ResponseCallback callback) {
        sendRequestWithOption(key, KtvConfigUrls.getBaseUrl(key), useCache(), keyResponseListener);
    }

    /** Sends the request in the background; with readCache, a kept answer is handed on first. */
    public void sendRequestWithOption(final ConfigKey key, final String url, boolean readCache,
                                      final ProtocolResponseListener listener) {
        if (needLogin() && UserPrefs.getValidUserId() <= 0) {
            deliverError(listener, -1, "not signed in", ProtocolError.client);
            return;
        }
        final HttpUrl httpUrl;
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            httpUrl = builder.build();
        } catch (IllegalArgumentException e) {
            deliverError(listener, -1, "bad url: " + url, ProtocolError.client);
            return;
        }
        if (readCache) {
            String cached;
            synchronized (CACHE) {
                cached = CACHE.get(httpUrl.toString());
            }
            if (cached != null) {
                deliver(listener, cached, true);
            }
        }
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                execute(key, httpUrl, listener);
            }
        });
    }

    private void execute(ConfigKey key, HttpUrl url, ProtocolResponseListener listener) {
        Request.Builder request = new Request.Builder().url(url).get();
        Header[] headers = getRequestHeaders();
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        String body;
        try {
            Response response = CLIENT.newCall(request.build()).execute();
            try {
                if (!response.isSuccessful()) {
                    deliverError(listener, response.code(), response.message(), ProtocolError.server);
                    return;
                }
                body = response.body() == null ? "" : response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            DebugLog.d("BaseProtocol", (key == null ? url.toString() : key.key) + " failed: " + e);
            String kept = null;
            if (useLocalFallback()) {
                synchronized (CACHE) {
                    kept = CACHE.get(url.toString());
                }
            }
            if (kept == null || !deliver(listener, kept, true)) {
                deliverError(listener, -1, e.getMessage(), ProtocolError.network);
            }
            return;
        }
        if (deliver(listener, body, false) && saveCache()) {
            synchronized (CACHE) {
                CACHE.put(url.toString(), body);
            }
        }
    }

    /** Reads an answer and hands it on; true when it was a good one. */
    @SuppressWarnings("unchecked")
    private boolean deliver(final ProtocolResponseListener listener, String body, final boolean fromCache) {
        final Object data;
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status", 0) != 1) {
                deliverError(listener, json.optInt("error_code", -1), json.optString("error_msg"), ProtocolError.server);
                return false;
            }
            Object raw = json.opt("data");
            String text = raw == null || raw == JSONObject.NULL ? "" : raw.toString();
            Class<?> dataClass = listener == null ? null : listener.getDataClass();
            data = dataClass == null || dataClass == String.class ? text : new Gson().fromJson(text, dataClass);
        } catch (Exception e) {
            deliverError(listener, -1, e.getMessage(), ProtocolError.client);
            return false;
        }
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(data, fromCache);
                }
            });
        }
        return true;
    }

    private static void deliverError(final ProtocolResponseListener listener, final int code, final String message,
                                     final ProtocolError error) {
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (listener.getFlag() != 0) {
                        listener.onErrorWithCode(code, message, error, listener.getFlag());
                    } else {
                        listener.onError(code, message, error);
                    }
                }
            });
        }
    }
}
