/*
 * Asks the server whether the current user is a seed user and returns the reply as an RxJava
 * Observable. The builder chain matches the recommendation request except for its tag and
 * configured URL. The query also carries user identity parameters. The presenter subscribes and
 * decides from the reply whether to change the view's title.
 */
package com.zaltatro.android.app.miniapp.home.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.home.entity.HomeSendResponse;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class SeedProtocol {

    /**
     * Same build as the recommendation request, plus userid and the token under its default key, all
     * added before sign(). The presenter reads data.seed from the reply.
     */
    public Observable<HomeSendResponse> fetchSeed() {
        t retrofit = new t.a_2()
                .b("SimpleSeedProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.resolveUrl(AppConstants.miniAppIsSeedUrl,"https://mpservice.example/v1/user/is_seed"))
                .a(i.a())
                .a().b();

        return retrofit.a(SeedApi.class).fetchSeed(ApiParams.create()
                .addUserId("userid").addToken(new String[0]).addAppId(new String[]{"appid"})
                .addClientVer(new String[]{"clientver"}).addClientTime("clienttime").addMid("mid").addDfid("dfid")
                .sign().build());
    }

    interface SeedApi {

        /**
         * Like the recommendation API, this is a path-less GET that takes only the signed query
         * map.
         */
        @GET
        Observable<HomeSendResponse> fetchSeed(@QueryMap Map<String, String> params);
    }
}
