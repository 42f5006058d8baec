package com.zaltatro.android.app.player.shortvideo.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.player.shortvideo.entity.SvLiveV2Entity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

/**
 * Asks the live service whether a short video's author is live now, and in which room: the answer
 * is an SvLiveV2Entity (code 0 with data when it is known).
 */
public class SvLiveProtocol {

    private static final ConfigKey LIVE_STATUS_URL = new ConfigKey("shortvideo.live_status_url");

    /** The author's (userId) live state; signed like the app's other requests. */
    public Observable<SvLiveV2Entity> fetchLiveInfo(String userId) {
        t retrofit = new t.a_2()
                .b("SvLive")
                .a(NetworkUtils.getConfigUrl(LIVE_STATUS_URL, "https://fx.service.zaltatro.com/live/author_status"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b();
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("pid", userId);
        return retrofit.a(LiveApi.class).query(params.signDefault().getParams());
    }

    interface LiveApi {
        @GET
        Observable<SvLiveV2Entity> query(@QueryMap Map<String, String> params);
    }
}
