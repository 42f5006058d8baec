/*
 * Builds a GET request for the home recommendation list and returns it as an RxJava Observable.
 * The builder chain gets a tag, a Gson converter and a URL from NetworkUtils.resolveUrl. The query
 * map carries appid, clientver, clienttime, mid and dfid, then sign() runs. Nothing is sent until
 * the presenter subscribes.
 */
package com.zaltatro.android.app.miniapp.home.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.home.entity.HomeRecommendResponse;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class RecommendProtocol {

    public Observable<HomeRecommendResponse> fetchRecommend() {
        t retrofit = new t.a_2()
                .b("SimpleRecommendProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.resolveUrl(AppConstants.miniAppIndexBriefUrl,"https://mpservice.example/v1/app/index_brief"))
                .a(i.a())
                .a().b();

        // The parameters are added before sign() is called, and build() turns the result into the
        // query map.
        return retrofit.a(RecommendApi.class).fetchRecommend(ApiParams.create()
                .addAppId(new String[]{"appid"}).addClientVer(new String[]{"clientver"}).addClientTime("clienttime")
                .addMid("mid").addDfid("dfid").sign().build());
    }

    interface RecommendApi {

        @GET
        Observable<HomeRecommendResponse> fetchRecommend(@QueryMap Map<String, String> params);
    }
}
