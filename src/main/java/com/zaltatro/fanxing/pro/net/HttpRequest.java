package com.zaltatro.fanxing.pro.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the live service. A request class puts its parameters, picks GET or POST and
 * calls {@link #request}; the answer {"status": 1, "data": ..., "servertime": ...} goes to the
 * {@link DataCallback}, any other status to its fail with the server's errorcode and errormsg.
 * <p>
 * The service's parameter encryption isn't known to this code base: a request that enables it
 * keeps the flag, and its parameters go as they are.
 */
public class HttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected final Context context;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private boolean getMethod = true;
    private boolean encryptParams;
    private boolean phpRequestMode;
    private int timeOutMillis = 15000;

    public HttpRequest() {
        this(null);
    }

    public HttpRequest(Context context) {
        this.context = context;
    }

    /** The kind of a failure as the failure events report it; "" when unknown. */
    public static String getErrorType(ErrorType errorType) {
        return errorType == null ? "" : errorType.name();
    }

    /** The words a failure shows the user. */
    public static String doTranslateFromErrorType(ErrorType errorType) {
        if (errorType == ErrorType.network) {
            return "网络不给力，请稍后重试";
        }
        return errorType == ErrorType.server ? "服务器繁忙，请稍后重试" : "加载失败，请稍后重试";
    }

    public HttpRequest put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void setGetMethod(boolean getMethod) {
        this.getMethod = getMethod;
    }

    public void enableEncryptParams() {
        encryptParams = true;
    }

    /** POST parameters go as a form (PHP services) instead of as JSON. */
    public void setPhpRequestMode(boolean phpRequestMode) {
        this.phpRequestMode = phpRequestMode;
    }

    public void setTimeOut(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    /** The parameters every stream request carries: the room and the client's platform. */
    protected void putStreamStdParams(long roomId) {
        put("roomId", roomId);
        put("platform", "android");
    }

    /** The signed-in user's id; 0 when no one is signed in. */
    protected long getUid() {
        return PreferenceManager2.getInstance().getUid();
    }

    /** The live-service app id of this app (config "fanxing_app_id"). */
    protected int getAppid() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(com.zaltatro.common.config.ConfigKeys.FANXING_APP_ID);
    }

    /** Sends the request on a background thread. The key names the request in the logs. */
    public void request(final ConfigKey key, final String url, final DataCallback callback) {
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                execute(key, url, callback);
            }
        });
    }

    /** Sends the request on a background thread when inBackground, else on the calling thread. */
    public void syncRequest(boolean inBackground, ConfigKey key, String url, DataCallback callback) {
        if (inBackground) {
            request(key, url, callback);
        } else {
            execute(key, url, callback);
        }
    }

    @SuppressWarnings("unchecked")
    private void execute(ConfigKey key, String url, DataCallback callback) {
        long start = System.currentTimeMillis();
        String body;
        try {
            Request request = build(url);
            OkHttpClient client = CLIENT.newBuilder().callTimeout(timeOutMillis, TimeUnit.MILLISECONDS).build();
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    fail(callback, response.code(), response.message(), ErrorType.server);
                    return;
                }
                body = response.body() == null ? "" : response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.d("HttpRequest", (key == null ? url : key.key) + " failed: " + e);
            fail(callback, -1, e.getMessage(), ErrorType.network);
            return;
        }
        Object data;
        long time;
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status", 0) != 1) {
                fail(callback, json.optInt("errorcode", -1), json.optString("errormsg"), ErrorType.server);
                return;
            }
            Object raw = json.opt("data");
            String text = raw == null || raw == JSONObject.NULL ? "" : raw.toString();
            Class<?> dataClass = callback == null ? null : callback.getDataClass();
            data = dataClass == null || dataClass == String.class ? text : new Gson().fromJson(text, dataClass);
            time = json.has("servertime") ? json.optLong("servertime") : System.currentTimeMillis() - start;
        } catch (Exception e) {
            fail(callback, -1, e.getMessage(), ErrorType.protocol);
            return;
        }
        if (callback != null) {
            callback.success(data, time);
        }
    }

    private Request build(String url) {
        if (getMethod) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            return new Request.Builder().url(builder.build()).get().build();
        }
        RequestBody body;
        if (phpRequestMode) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            body = form.build();
        } else {
            body = RequestBody.create(JSON, new JSONObject(params).toString());
        }
        return new Request.Builder().url(url).post(body).build();
    }

    private static void fail(DataCallback callback, int code, String message, ErrorType type) {
        if (callback != null) {
            callback.fail(code, message, type);
        }
    }
}
