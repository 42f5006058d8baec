/*
 * Declares one POST call that sends a query map and a request body and emits the response as an
 * RxJava Observable.
 */
package com.zaltatro.android.netmusic.search.recommend.data;

import c.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

public interface RecommendApi {

    @POST
    Observable<Response<String>> postRecommend(@QueryMap Map<String, String> paramsMap, @Body RequestBody requestBody);
}
