/*
 * Builds requests for three topic endpoints. Hot topics and topic search send the user id, the
 * page and, for search, the keywords as a body map, with common query parameters derived from the
 * JSON of that map. The user's own topics are fetched by GET with a signed query string. Each call
 * builds a fresh service client, using the plain-HTTP endpoint when DebugLog.isDebug is set and
 * HTTPS otherwise.
 */
package com.zaltatro.android.app.minigame.post.api;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.utils.ApiSigner;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

public class TopicApi {

    public static c.b_2<HotTopicEntity> getHotTopics(int page) {
        TopicService service = new t.a_2()
                .b("miniapp")
                .a(DebugLog.isDebug ? "http://h5activity.zaltatro.com/game/v2/dy_hot_topic" : "https://h5activity.zaltatro.com/game/v2/dy_hot_topic")
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b()
                .a(TopicService.class);

        // The page is sent as a decimal string. The same map is turned into JSON for setBody and
        // also handed over as the body, so both carry the user id and page.
        Map<String, String> map = ApiParams
                .create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("page", String.valueOf(page))
                .getParams();

        Map<String, String> params = ApiParams
                .create()
                .putCommonParams()
                .setBody(JsonHelper.mapToJson(map).toString())
                .getParams();

        return service.getHotTopics(params, map);
    }

    public static c.b_2<PostedTopicEntity> getUserTopics(int page) {
        TopicService service = new t.a_2()
                .b("miniapp")
                .a(DebugLog.isDebug ? "http://h5activity.zaltatro.com/game/v2/get_user_topic" : "https://h5activity.zaltatro.com/game/v2/get_user_topic")
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b()
                .a(TopicService.class);

        // The parameters are collected in full, ending with the token, because the signature below
        // is computed over exactly this set.
        ApiParams params = ApiParams
                .create()
                .putAppId()
                .putClientVer()
                .putMid()
                .putClientTime()
                .putUuid()
                .putCommonParams()
                .putUid("kugouid")
                .putParam("page", String.valueOf(page))
                .putToken();

        // The signing key is read from config under SIGN_KEY; signature is added only after
        // signing, so it is never part of its own input.
        String token = ConfigManager.getInstance().getString(AppConstants.SIGN_KEY);
        String sign = ApiSigner.sign(params.getParams(), token);
        Map<String, String> paramsMap = params.putParam("signature", sign).getParams();
        return service.getUserTopics(paramsMap);
    }

    public static c.b_2<SearchTopicEntity> searchTopics(String keywords, int page) {
        TopicService service = new t.a_2()
                .b("miniapp")
                .a(DebugLog.isDebug ? "http://h5activity.zaltatro.com/game/v2/dy_search_topic" : "https://h5activity.zaltatro.com/game/v2/dy_search_topic")
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b()
                .a(TopicService.class);

        // Same shape as getHotTopics, with the keywords added under "s" before the page.
        Map<String, String> map = ApiParams
                .create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("s", keywords)
                .putParam("page", String.valueOf(page))
                .getParams();

        Map<String, String> params = ApiParams
                .create()
                .putCommonParams()
                .setBody(JsonHelper.mapToJson(map).toString())
                .getParams();

        return service.searchTopics(params, map);
    }

    interface TopicService {
        /**
         * The POST methods pair common query parameters with a body map that the Gson converter
         * serializes; getUserTopics sends everything in the query.
         */
        @POST
        c.b_2<HotTopicEntity> getHotTopics(@QueryMap Map<String, String> params,
                                           @retrofit2.http.Body Map<String, String> data);

        @POST
        c.b_2<SearchTopicEntity> searchTopics(@QueryMap Map<String, String> params,
                                              @retrofit2.http.Body Map<String, String> data);

        @GET
        c.b_2<PostedTopicEntity> getUserTopics(@QueryMap Map<String, String> params);
    }
}
