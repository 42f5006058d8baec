package com.zaltatro.android.netmusic.search.recommend.data;

import c.Response;
import c.c.Body;
import c.c.POST;
import c.c.QueryMap;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

public interface RecommendApi {

    /**
     * There is no relative path, so the call posts to the Retrofit base URL with the map's query
     * parameters and the given body.
     */
    @POST
    Observable<Response<String>> postRecommend(@QueryMap Map<String, String> paramsMap, @Body RequestBody requestBody);
}
