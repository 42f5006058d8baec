package com.zaltatro.framework.service.fetcher;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.PlayInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the karaoke service which accompaniment matches a song (by its hash, name, quality, mix id
 * and source), for the user. Blocking: run it off the main thread. The answer is
 * {"status":1,"data":{"hash":...,"songid":...}}; anything else, or no answer, gives null.
 */
public class PlayInfoFetcher {
    static final ConfigKey PLAY_INFO_URL = new ConfigKey("ktv_accompany_match_url");
    private static final String DEFAULT_PLAY_INFO_URL = "http://ktv-accompany.example/v1/match";

    private static OkHttpClient client;

    public PlayInfo fetch(String hash, String songName, long userId, String quality, long mixId, String source) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        FormBody body = new FormBody.Builder()
                .add("hash", hash)
                .add("songname", songName == null ? "" : songName)
                .add("userid", String.valueOf(userId))
                .add("quality", quality == null ? "" : quality)
                .add("mixsongid", String.valueOf(mixId))
                .add("source", source == null ? "" : source)
                .build();
        Request request = new Request.Builder()
                .url(NetworkUtils.getConfigOrDefault(PLAY_INFO_URL, DEFAULT_PLAY_INFO_URL))
                .post(body)
                .build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject answer = new JSONObject(response.body().string());
            JSONObject data = answer.optInt("status") == 1 ? answer.optJSONObject("data") : null;
            String ktvHash = data == null ? null : data.optString("hash", null);
            if (TextUtils.isEmpty(ktvHash)) {
                return null;
            }
            return new PlayInfo(ktvHash, data.optString("songid", ""));
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
