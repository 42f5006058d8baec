package com.zaltatro.framework.lyric.search;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the lyric service (setting lyrics_search_url) which lyrics fit a song, by its "singer -
 * title" keyword, length, hash and album audio id. Synchronous: call it off the main thread. After
 * a search, {@link #hasError()} tells a failed request from a song without lyrics.
 */
public class LyricSearcher {
    static final ConfigKey SEARCH_URL = new ConfigKey("lyrics_search_url");
    private static final String DEFAULT_SEARCH_URL = "http://lyrics.music.example/search";

    private final String keyword;
    private final long duration;
    private final String hash;
    private final long albumAudioId;
    private boolean error;

    public LyricSearcher(String keyword, long duration, String hash, long albumAudioId) {
        this.keyword = keyword;
        this.duration = duration;
        this.hash = hash;
        this.albumAudioId = albumAudioId;
    }

    /**
     * The lyrics that fit, best first; empty when there are none or the search failed. With
     * manual the user asked for the search (the service then looks wider than the exact song).
     */
    public ArrayList<LyricCandidate> search(boolean manual) {
        error = false;
        ArrayList<LyricCandidate> candidates = new ArrayList<>();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(SEARCH_URL, DEFAULT_SEARCH_URL));
        if (base == null) {
            error = true;
            return candidates;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("ver", "1")
                .addQueryParameter("man", manual ? "yes" : "no")
                .addQueryParameter("keyword", keyword)
                .addQueryParameter("duration", String.valueOf(duration))
                .addQueryParameter("hash", hash == null ? "" : hash)
                .addQueryParameter("album_audio_id", String.valueOf(albumAudioId))
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                error = true;
                return candidates;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("status") != 200) {
                error = true;
                return candidates;
            }
            JSONArray list = json.optJSONArray("candidates");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    candidates.add(new LyricCandidate(item.optLong("id"), item.optString("accesskey"),
                            item.optString("singer"), item.optString("song"), item.optLong("duration")));
                }
            }
        } catch (Exception e) {
            error = true;
        }
        return candidates;
    }

    public ArrayList<LyricCandidate> searchLyrics(boolean manual) {
        return search(manual);
    }

    /** Whether the last search failed (no answer, or an answer that could not be read). */
    public boolean hasError() {
        return error;
    }

    public boolean isFailed() {
        return error;
    }
}
