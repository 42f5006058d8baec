package com.zaltatro.framework.lyric;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the lyric service (setting lyrics_share_check_url) whether the lyric with the given key may
 * be shared. Synchronous: call it off the main thread. A result that is not checked (no answer, or
 * one that could not be read) leaves the decision to the caller.
 */
public class LyricShareChecker {
    static final ConfigKey SHARE_CHECK_URL = new ConfigKey("lyrics_share_check_url");
    private static final String DEFAULT_SHARE_CHECK_URL = "http://lyrics.music.example/share_check";

    /** The service's answer. */
    public static class Result {
        private final boolean checked;
        private final boolean shareable;

        public Result(boolean checked, boolean shareable) {
            this.checked = checked;
            this.shareable = shareable;
        }

        /** The service answered. */
        public boolean isChecked() {
            return checked;
        }

        /** The service allows sharing the lyric; false when it was not checked. */
        public boolean isShareable() {
            return checked && shareable;
        }
    }

    public Result check(String lyricKey) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(SHARE_CHECK_URL, DEFAULT_SHARE_CHECK_URL));
        if (base == null || lyricKey == null) {
            return new Result(false, false);
        }
        HttpUrl url = base.newBuilder().addQueryParameter("key", lyricKey).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return new Result(false, false);
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("status") != 200 || !json.has("shareable")) {
                return new Result(false, false);
            }
            return new Result(true, json.optInt("shareable") != 0);
        } catch (Exception e) {
            return new Result(false, false);
        }
    }
}
