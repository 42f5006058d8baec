/*
 * Requests a mix's story as an Rx Observable of StoryResultEntity. fetchStory builds a
 * StoryApiService with a Gson converter and the fixed story URL. It then calls getStory with a
 * query map holding album_audio_id and the signature that ApiParams adds.
 */
package com.zaltatro.android.app.remixflutter.view.story.api;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.network.ApiParams;

import java.util.Map;

import rx.Observable;

public class StoryApi {

    /**
     * 故事信息请求接口
     */
    private static final String STORY_URL = "https://mixesapi.example/api/v1/song/story";

    /**
     * A new service is built on every call, so nothing is cached between requests.
     */
    public static Observable<StoryResultEntity> fetchStory(long mixId) {
        return new t.a_2()
                .b("StoryApiHandler")
                .a(new String[]{STORY_URL})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b()
                .a(StoryApiService.class)
                .getStory(ApiParams.create().putParamObject("album_audio_id", mixId).signWithIntHash(null).getParams());
    }

    interface StoryApiService {

        /**
         * 请求故事信息
         *
         * @param paramsWithSignature 请求参数
         * @return 故事数据
         */
        @GET
        Observable<StoryResultEntity> getStory(@QueryMap Map<String, String> paramsWithSignature);
    }
}
