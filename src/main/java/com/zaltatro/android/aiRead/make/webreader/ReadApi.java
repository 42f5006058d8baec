/*
 * Retrofit interface with two POST calls that each take a query map plus a request body. One
 * returns the raw voice response body; the other returns an observable article result.
 */
package com.zaltatro.android.aiRead.make.webreader;

import c.b_2;
import c.s;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

public interface ReadApi {
    @POST
    b_2<ResponseBody> fetchVoice(@QueryMap Map<String, String> map, @Body RequestBody requestBody);

    @POST
    rx.Observable<s<AIArticleResult>> fetchArticle(@QueryMap Map<String, String> map, @Body RequestBody requestBody);
}
