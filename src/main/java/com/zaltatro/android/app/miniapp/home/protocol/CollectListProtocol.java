/*
 * Builds a POST request for the user's collected mini app list and returns the call object without
 * running it. The builder chain gets a tag, a Gson converter and the URL from
 * NetworkUtils.resolveUrl. A JSON body with the user id, login account name, page 1 and page size
 * 100 is built next. The same JSON string goes both into ApiParams and into the request body.
 */
package com.zaltatro.android.app.miniapp.home.protocol;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.home.entity.HomeCollectListResponse;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectListProtocol {

    public c.b_2<HomeCollectListResponse> fetchCollectList() {
        t retrofit = new t.a_2()
                .b("SimpleCollectStatusProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.resolveUrl(AppConstants.miniAppCollectListUrl, "https://mpservice.example/v1/user/app_collect_list"))
                .a(i.a())
                .a().b();

        JSONObject object = new JSONObject();
        try {
            // The "token" key is filled from the login account name, not from a token source.
            object.put("userid", UserPrefs.getValidUserId());
            object.put("token", UserPrefs.getLoginAccountName());
            object.put("page", 1);
            object.put("page_size", 100);
        } catch (JSONException e) {
        }

        // The JSON is serialized twice: once passed to ApiParams through withBody when building
        // the query map, and once sent as an application/json body.
        return retrofit.a(CollectListApi.class).fetchCollectList(ApiParams.create().withBody(object.toString()).build()
                ,RequestBody.create(MediaType.parse("application/json"), object.toString()));
    }

    interface CollectListApi {

        @POST
        c.b_2<HomeCollectListResponse> fetchCollectList(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);
    }
}
