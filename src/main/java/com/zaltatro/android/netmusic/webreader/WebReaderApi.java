/*
 * Declares two POST calls that each take a query parameter map and a JSON request body: article
 * cleaning, returned as an rx Observable, and speech synthesis.
 */
package com.zaltatro.android.netmusic.webreader;

import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.s;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import java.util.Map;

public interface WebReaderApi {

    /**
     * 网页内容提取
     */
    @POST
    rx.Observable<s<ArticleResult>> cleanArticle(@QueryMap Map<String, String> queryMap, @retrofit2.http.Body RequestBody body);

    /**
     * 文本转语音
     */
    @POST
    c.b_2<ResponseBody> synthesizeVoice(@QueryMap Map<String, String> queryMap, @retrofit2.http.Body RequestBody body);

}
