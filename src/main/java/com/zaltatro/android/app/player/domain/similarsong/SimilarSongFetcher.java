package com.zaltatro.android.app.player.domain.similarsong;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.RequestError;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the recommendation server for the songs similar to a seed song (its hash and display
 * name). The request runs on the calling thread; the answer goes to the {@link Callback}.
 */
public class SimilarSongFetcher {
    private static final String TAG = "SimilarSongFetcher";
    /** The config key of the service's address; a setting points it elsewhere. */
    public static final ConfigKey SIMILAR_SONG_URL = new ConfigKey("similar_song_url");
    private static final String DEFAULT_URL = "http://openapi.musicapp.example/v1/similar_song";

    private static volatile SimilarSongFetcher instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        /** The answer did not arrive (no connection, HTTP error). */
        void onNetError(ApmRecord apmRecord, RequestError error);

        /** The answer arrived but holds no usable songs. */
        void onDataError(ApmRecord apmRecord, RequestError error);

        /** Called after the outcome, whatever it was. */
        void onFinish();

        void onSuccess(KGSong[] songs);
    }

    private SimilarSongFetcher(Context context) {
    }

    public static SimilarSongFetcher getInstance(Context context) {
        if (instance == null) {
            synchronized (SimilarSongFetcher.class) {
                if (instance == null) {
                    instance = new SimilarSongFetcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetches up to count songs similar to the one with this hash and display name, for the user;
     * withFeeInfo asks the songs' pay marks too.
     */
    public void fetch(String hash, String displayName, String userId, long count, boolean withFeeInfo,
                      Callback callback) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getKeyValuesOrDefault(SIMILAR_SONG_URL, DEFAULT_URL)[0]);
        if (base == null) {
            callback.onNetError(new ApmRecord("E1"), new RequestError(0, "bad url"));
            callback.onFinish();
            return;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("hash", hash)
                .addQueryParameter("filename", displayName)
                .addQueryParameter("userid", userId)
                .addQueryParameter("count", String.valueOf(count))
                .build();
        String body;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                callback.onNetError(new ApmRecord("E2", String.valueOf(response.code()), response.code()),
                        new RequestError(response.code(), response.message()));
                callback.onFinish();
                return;
            }
            body = response.body().string();
        } catch (IOException e) {
            DebugLog.e(e);
            callback.onNetError(new ApmRecord("E2"), new RequestError(0, e.getMessage()));
            callback.onFinish();
            return;
        }
        KGSong[] songs;
        try {
            songs = parse(body, withFeeInfo);
        } catch (JSONException e) {
            DebugLog.e(e);
            songs = null;
        }
        if (songs == null || songs.length == 0) {
            callback.onDataError(new ApmRecord("E4"), new RequestError(0, "no songs"));
        } else {
            callback.onSuccess(songs);
        }
        callback.onFinish();
    }

    /** The songs of an answer {"status":1,"data":{"info":[song...]}}; null when status is not 1. */
    static KGSong[] parse(String body, boolean withFeeInfo) throws JSONException {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        if (json.optInt("status") != 1) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray info = data == null ? null : data.optJSONArray("info");
        List<KGSong> songs = new ArrayList<>();
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item != null && !TextUtils.isEmpty(item.optString("hash"))) {
                songs.add(DailyBillsParser.parseSong(item, withFeeInfo, null));
            }
        }
        return songs.toArray(new KGSong[0]);
    }
}
