/*
 * Posts a JSON array to a configurable short-video play address and returns the parsed
 * SvCommonEntity as an rx Observable. reportGatherPlay builds a client for that address and
 * creates a GatherPlayService proxy from it. It then calls the proxy's single method with signed
 * query parameters, passing the array as the request body.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonArray;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.shortvideo.entity.SvCommonEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

public class GatherPlayApi {
    public rx.Observable<SvCommonEntity> reportGatherPlay(JsonArray list) {
        // sign receives the array's JSON text, or an empty string when list is null, and the same
        // array object is then passed as the body.
        return new t.a_2()
                .b("playshortVideo")
                .a(NetworkUtils.getUrl(AppConstants.SV_GATHER_PLAY_URL, "https://coolgz.zaltatro.com/v2/gather/video/play"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b()
                .a(GatherPlayService.class)
                .reportGatherPlay(ApiParams.create()
                        .putAppId(new String[]{"appid"})
                        .putUid("userid")
                        .putClientVer(new String[]{"clientver"})
                        .putToken(new String[]{"token"})
                        .putMid("mid")
                        .putClientTime("clienttime")
                        .putDfid("dfid")
                        .putUuid("uuid")
                        .sign(list == null ? "" : list.toString()), list);
    }

    /**
     * The body parameter is typed Object, so the JsonArray reaches the Gson converter as it is
     * rather than through a declared body type.
     */
    interface GatherPlayService {
        @POST
        rx.Observable<SvCommonEntity> reportGatherPlay(@QueryMap Map<String, String> params, @retrofit2.http.Body Object object);
    }
}
