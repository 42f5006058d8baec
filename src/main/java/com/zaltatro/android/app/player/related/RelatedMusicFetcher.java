package com.zaltatro.android.app.player.related;

import android.text.TextUtils;

import com.zaltatro.android.app.player.rightpage.entity.RelatedMusicEntity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the song service for the songs related to a song (its mix id and hash): type 1 and type 2
 * are the two kinds of relation that the related-songs page lists. The request runs on the
 * calling thread.
 */
public class RelatedMusicFetcher {
    /** The config key of the service's address; a setting points it elsewhere. */
    public static final ConfigKey RELATED_MUSIC_URL = new ConfigKey("related_music_url");
    private static final String DEFAULT_URL = "http://openapi.musicapp.example/v1/related_song";

    private final OkHttpClient client = new OkHttpClient();

    /**
     * The related songs in the order the service ranks them (each keeps its rank, from 1); null when
     * the answer did not arrive or could not be read.
     */
    public ArrayList<RelatedMusicEntity> fetch(long mixId, String hash, int type) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getKeyValuesOrDefault(RELATED_MUSIC_URL, DEFAULT_URL)[0]);
        if (base == null) {
            return null;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("mixsongid", String.valueOf(mixId))
                .addQueryParameter("hash", hash == null ? "" : hash)
                .addQueryParameter("type", String.valueOf(type))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return parse(response.body().string());
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The songs of an answer {"status":1,"data":{"info":[song...]}}; null when status is not 1. */
    static ArrayList<RelatedMusicEntity> parse(String body) throws JSONException {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        if (json.optInt("status") != 1) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray info = data == null ? null : data.optJSONArray("info");
        ArrayList<RelatedMusicEntity> musics = new ArrayList<>();
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject item = info.optJSONObject(i);
            if (item == null || TextUtils.isEmpty(item.optString("hash"))) {
                continue;
            }
            KGSong song = DailyBillsParser.parseSong(item, true, null);
            RelatedMusicEntity entity = new RelatedMusicEntity(song.toKGMusic(), false);
            entity.rank = item.optInt("rank", musics.size() + 1);
            musics.add(entity);
        }
        return musics;
    }
}
