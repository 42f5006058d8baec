package com.zaltatro.android.netmusic.discovery.video.upload;

import android.text.TextUtils;

import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the requests of a multipart upload to the bucket service: each carries the upload's
 * authorization and answers {"status":1,"error_code":n,"data":{...}}. The calls block, so the
 * upload task runs them on its own thread.
 */
final class BucketUploadClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** The bucket of the videos that the zone's posts upload (the authorization is asked for it). */
    static final String VIDEO_BUCKET = "vmobile";

    private BucketUploadClient() {
    }

    /** The answer's JSON, or null when the request failed or its answer is no JSON. */
    static JSONObject execute(Request.Builder builder, String authorization) {
        if (!TextUtils.isEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        // the setting that points the app's requests at another server points these at it too
        String base = System.getProperty(NetworkManager.BASE_URL_SETTING);
        HttpUrl override = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        if (override != null) {
            HttpUrl url = builder.build().url();
            builder.url(url.newBuilder().scheme(override.scheme()).host(override.host()).port(override.port()).build());
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (response.body() == null) {
                return null;
            }
            String body = response.body().string();
            return TextUtils.isEmpty(body) ? null : new JSONObject(body);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The answer's data object, never null. */
    static JSONObject data(JSONObject root) {
        JSONObject data = root.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
