package com.zaltatro.android.app.player.recommend.protocol;

import android.content.Context;

import c.a.a.i;
import retrofit2.http.GET;
import c.t;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the recommendation service for songs like the one with the given hash, one page at a time.
 * request runs on the calling thread; callers keep it off the main thread.
 */
public class RecommendSongProtocol {

    private static final ConfigKey RECOMMEND_SONG_URL = new ConfigKey("recommend.song_recommend_url");

    interface RecommendSongApi {
        @GET
        c.b_2<RecommendSongResponse> getRecommendSongs(@retrofit2.http.QueryMap Map<String, String> params);
    }

    /**
     * @param hash         the song that the recommendations follow
     * @param albumAudioId the song's album audio id, "" when unknown
     * @param page         the page, from 1
     * @param pageSize     songs a page
     * @param type         the kind of recommendation asked for
     * @param withPrivilege whether the songs come with their fee privileges
     * @return the answer, or null when the request failed
     */
    public RecommendSongResponse request(Context context, String hash, String albumAudioId, int page, int pageSize,
                                         int type, boolean withPrivilege) {
        RecommendSongApi api = new t.a_2()
                .b("RecommendSongProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getConfigUrl(RECOMMEND_SONG_URL, "http://recommend.service.example/v1/song_recommend"))
                .a(i.a())
                .b().a(RecommendSongApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("album_audio_id", albumAudioId == null ? "" : albumAudioId);
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("type", String.valueOf(type));
        params.put("with_privilege", withPrivilege ? "1" : "0");
        try {
            return api.getRecommendSongs(params).a().d();
        } catch (IOException e) {
            return null;
        }
    }
}
