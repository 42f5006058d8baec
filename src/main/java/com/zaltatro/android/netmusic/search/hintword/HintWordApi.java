/*
 * Declares the hint-word endpoints as methods with query parameters passed as a map: a POST that
 * also takes a request body and returns c.b_2 of HintWordResult, and two GETs that return RxJava
 * Observables for hot recommendations and search tips.
 */
package com.zaltatro.android.netmusic.search.hintword;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.audiobook.entity.SearchHintEntity;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

public interface HintWordApi {
    /**
     * 获取搜索词
     */
    @POST
    c.b_2<HintWordResult> postHintWords(@QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);

    /**
     * 获取热门搜索词
     */
    @GET
    Observable<ProgramHotRecommend> getHotRecommend(@QueryMap Map<String, String> params);

    /**
     * 获取搜索建议
     */
    @GET
    Observable<SearchHintEntity> getSearchTips(@QueryMap Map<String, String> params);
}
