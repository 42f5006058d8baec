package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCheckResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the moments service whether a moment was already published for an uploaded file, by the
 * file's name: {"status":1,"data":"moment id"}. The address is the config's
 * "moments.file_moment_url"; with none set nothing is asked. The request blocks.
 */
public class MomentsRequest {
    public static final ConfigKey FILE_MOMENT_URL = new ConfigKey("moments.file_moment_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Null when nothing was asked or no answer came. */
    public LikeCheckResult query(String fileName) {
        String address = NetworkUtils.getConfigUrl(FILE_MOMENT_URL, "");
        HttpUrl base = TextUtils.isEmpty(address) || TextUtils.isEmpty(fileName) ? null : HttpUrl.parse(address);
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("filename", fileName).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject root = new JSONObject(response.body().string());
            LikeCheckResult result = new LikeCheckResult();
            result.status = root.optInt("status");
            result.errorCode = root.optInt("error_code");
            result.data = root.optString("data");
            return result;
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }
}
