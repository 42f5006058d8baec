package com.zaltatro.android.musiccloud.protocol.upload;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the steps of an upload to the music cloud share (CloudUploadTask runs them: prepare, ask
 * how far an earlier upload got, register the file, send its chunks, fetch its hash). Each step
 * POSTs to the address that the config gives under its key (the default otherwise), with the
 * user's id and token in the query, and reads the JSON answer {"status", "error_code", "data"}.
 */
class UploadProtocol {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build();

    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /** The outcome that every step reports: status 1 succeeded; the server's error code; the HTTP code. */
    public static class BaseResult {
        public int status;
        public int errorCode;
        public int responseCode;
    }

    private UploadProtocol() {
    }

    static RequestBody json(JSONObject body) {
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Sends the body with the query to the step's address and fills the result's status and codes.
     * Returns the answer's "data" object (empty when it has none) on status 1, otherwise null.
     */
    static JSONObject post(ConfigKey key, String defaultUrl, Map<String, String> query, RequestBody body,
            BaseResult result) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getUrl(key, defaultUrl));
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder()
                .addQueryParameter("userid", String.valueOf(UserPrefs.getValidUserId()))
                .addQueryParameter("token", UserPrefs.getToken());
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url.build()).post(body).build();
        Response response = null;
        try {
            response = CLIENT.newCall(request).execute();
            result.responseCode = response.code();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject answer = new JSONObject(response.body().string());
            result.status = answer.optInt("status");
            result.errorCode = answer.optInt("error_code");
            if (result.status != 1) {
                return null;
            }
            JSONObject data = answer.optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (IOException | JSONException e) {
            DebugLog.e("UploadProtocol", request.url().encodedPath() + ": " + e);
            result.status = 0;
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
