package com.zaltatro.android.ugc.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Deletes one of the user's uploads (a "songlist", ...) from the UGC service, blocking: run it off
 * the main thread. The answer is {status, error}; the address comes from the online config.
 */
public class UgcDeleteRequest {
    static final ConfigKey UGC_DELETE_URL = new ConfigKey("ugc.delete_url");
    private static final String DEFAULT_URL = "http://ugc.service.example/v1/ugc/delete";

    /** status 1 when the upload was deleted; errorMessage is the server's reason otherwise. */
    public static class Result {
        public int status;
        public String errorMessage;
    }

    /** null when the request fails. */
    public Result delete(String type, String id) {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("type", type)
                .putParam("id", id)
                .getParams();
        String text = requestText(UGC_DELETE_URL, DEFAULT_URL, params);
        if (text == null) {
            return null;
        }
        Result result = new Result();
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            result.errorMessage = json.optString("error");
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return result;
    }

    /** A signed GET of the UGC service at the key's address; the answer's text, null when it fails. */
    public static String requestText(ConfigKey key, String defaultUrl, Map<String, String> params) {
        HttpUrl url = HttpUrl.parse(NetworkUtils.getKeyValuesOrDefault(key, defaultUrl)[0]);
        if (url == null) {
            return null;
        }
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(builder.build()).build()).execute();
            ResponseBody body = response.body();
            String text = body == null ? null : body.string();
            return TextUtils.isEmpty(text) ? null : text;
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }
}
