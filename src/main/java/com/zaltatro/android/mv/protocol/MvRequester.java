package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the MV service for one video by its id or hash; the address is the config key
 * "mv_video_info_url" (unset by default: no request).
 */
public class MvRequester {
    private static final ConfigKey VIDEO_INFO_URL = new ConfigKey("mv_video_info_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The answer's body, or null when there is no address or the request fails. */
    public FeedContract requestVideo(int type, String hash, long videoId) {
        String url = NetworkUtils.getConfigUrl(VIDEO_INFO_URL, "");
        HttpUrl base = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (base == null) {
            return null;
        }
        HttpUrl requestUrl = base.newBuilder()
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("hash", hash == null ? "" : hash)
                .addQueryParameter("video_id", String.valueOf(videoId))
                .addQueryParameter("userid", String.valueOf(UserPrefs.getValidUserId()))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(requestUrl).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            FeedContract contract = new FeedContract();
            contract.setData(response.body().string());
            return contract;
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }
}
