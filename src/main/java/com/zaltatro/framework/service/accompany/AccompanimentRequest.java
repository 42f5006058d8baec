package com.zaltatro.framework.service.accompany;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.AccompanimentInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the accompaniment service (setting accompaniment_url) for a song's karaoke backing track:
 * its hash, id, length and flag. Synchronous: call it off the main thread. null when the song has
 * none or the service gives no readable answer.
 */
public class AccompanimentRequest {
    static final ConfigKey ACCOMPANIMENT_URL = new ConfigKey("accompaniment_url");
    private static final String DEFAULT_ACCOMPANIMENT_URL = "http://accompaniment.music.example/query";

    /** The backing track of the song (by its hash, name, album audio id and mix id), asked for the user from the page at sourcePath. */
    public AccompanimentInfo request(String hash, String name, long userId, String sourcePath, long albumAudioId, long mixId) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(ACCOMPANIMENT_URL, DEFAULT_ACCOMPANIMENT_URL));
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("hash", hash)
                .addQueryParameter("name", name == null ? "" : name)
                .addQueryParameter("userid", String.valueOf(userId))
                .addQueryParameter("source", sourcePath == null ? "" : sourcePath)
                .addQueryParameter("album_audio_id", String.valueOf(albumAudioId))
                .addQueryParameter("mixsongid", String.valueOf(mixId))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null || TextUtils.isEmpty(data.optString("hash"))) {
                return null;
            }
            AccompanimentInfo info = new AccompanimentInfo();
            info.setHash(data.optString("hash"));
            info.setId(data.optString("id"));
            info.setDuration(data.optString("duration"));
            info.setFlag(data.optString("flag"));
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
