/*
 * Publishes a post by serializing the event entity to JSON once. That string feeds the common
 * query parameters through setBody, and the same text is sent as an application/json body. A new
 * service client is built on every call, using the plain-HTTP endpoint when DebugLog.isDebug is
 * set and HTTPS otherwise.
 */
package com.zaltatro.android.app.minigame.post.api;

import retrofit2.http.POST;
import c.t;

import com.google.gson.Gson;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

public class PostApi {

    public static c.b_2<PostResponseEntity> publishPost(PostEventEntity publishInfo) {
        PostService service = new t.a_2()
                .b("miniapp")
                .a(DebugLog.isDebug ? "http://h5activity.zaltatro.com/game/v2/dy_post" : "https://h5activity.zaltatro.com/game/v2/dy_post")
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .b()
                .a(PostService.class);

        String json = new Gson().toJson(publishInfo);
        Map<String, String> params = ApiParams
                .create()
                .putCommonParams()
                .setBody(json)
                .getParams();

        // The body is built from the raw string instead of going through the converter, so it
        // matches the text given to setBody exactly.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return service.publishPost(params, body);
    }

    interface PostService {
        /**
         * The query map carries the common parameters, and the body is sent exactly as built.
         */
        @POST
        c.b_2<PostResponseEntity> publishPost(@retrofit2.http.QueryMap Map<String, String> params,
                                              @retrofit2.http.Body RequestBody data);
    }
}
