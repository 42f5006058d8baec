package com.zaltatro.framework.lyric.search;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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
    private LyricFailureInfo failure;
    private boolean answered;
    private boolean cancelled;
    private int lastCount;
    private Call call;
    private long searchKey;
    private String requestInfo = "";
    private ArrayList<LyricCandidate> mixResults = new ArrayList<>();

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
        failure = null;
        answered = false;
        mixResults = new ArrayList<>();
        searchKey = 0;
        lastCount = 0;
        ArrayList<LyricCandidate> candidates = new ArrayList<>();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(SEARCH_URL, DEFAULT_SEARCH_URL));
        if (base == null) {
            fail("E1", "00");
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
        requestInfo = url.toString();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        Call call;
        synchronized (this) {
            if (cancelled) {
                fail("E1", "cancelled");
                return candidates;
            }
            call = client.newCall(new Request.Builder().url(url).build());
            this.call = call;
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                fail("E1", String.valueOf(response.code()));
                return candidates;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("status") != 200) {
                fail("E2", String.valueOf(json.optInt("status")));
                return candidates;
            }
            answered = true;
            searchKey = json.optLong("search_key");
            readCandidates(json.optJSONArray("candidates"), candidates);
            readCandidates(json.optJSONArray("mix_candidates"), mixResults);
            for (LyricCandidate candidate : candidates) {
                candidate.setHash(hash);
            }
            for (LyricCandidate candidate : mixResults) {
                candidate.setHash(hash);
            }
            lastCount = candidates.size();
        } catch (Exception e) {
            fail("E1", e.getClass().getSimpleName());
        }
        return candidates;
    }

    /** Marks the search failed: the stage that failed (E1 the request, E2 the answer) and why. */
    private void fail(String type, String reason) {
        error = true;
        failure = new LyricFailureInfo();
        failure.setErrorType(type);
        failure.setErrorReason(reason);
    }

    /** Why the last search failed; null when it did not. */
    public LyricFailureInfo getError() {
        return failure;
    }

    /** Adds the candidates that list describes; the author is an object with the app user's id, name and avatar. */
    private static void readCandidates(JSONArray list, ArrayList<LyricCandidate> out) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            LyricCandidate candidate = new LyricCandidate(item.optLong("id"), item.optString("accesskey"),
                    item.optString("singer"), item.optString("song"), item.optLong("duration"));
            candidate.setFormat(item.optString("fmt"));
            candidate.setScore(item.optInt("score"));
            candidate.setOffset(item.optLong("offset"));
            candidate.setContributorName(item.optString("contributor_name"));
            JSONObject author = item.optJSONObject("author");
            if (author != null) {
                candidate.setAuthor(new Gson().fromJson(author.toString(), LyricAuthorBean.class));
            }
            out.add(candidate);
        }
    }

    /** Stops the search under way; a search after this one fails at once. */
    public void cancel() {
        Call running;
        synchronized (this) {
            cancelled = true;
            running = call;
        }
        if (running != null) {
            running.cancel();
        }
    }

    /** The lyrics made from other versions of the song that the last search found. */
    public ArrayList<LyricCandidate> getMixResults() {
        return mixResults;
    }

    /** The key the service gave the last search, kept with the lyric chosen from it. */
    public long getSearchKey() {
        return searchKey;
    }

    /** The service answered the last search and found no lyric at all. */
    public boolean isEmptyResult() {
        return answered && !error && mixResults.isEmpty() && lastCount == 0;
    }

    /** The request of the last search, for error reports. */
    public String getRequestInfo() {
        return requestInfo;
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
