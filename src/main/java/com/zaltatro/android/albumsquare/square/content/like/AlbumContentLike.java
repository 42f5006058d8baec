/*
 * Sends like requests for album square content and returns the server reply as an RxJava
 * Observable. likeVideo puts every field into one query map and calls queryLike, while likeContent
 * puts the id and type in a JSON body and signs it together with a small query map before calling
 * postLike. Each call builds its own Retrofit instance whose base URL comes from a config key, or
 * the built-in default when that key is missing.
 */
package com.zaltatro.android.albumsquare.square.content.like;

import c.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import c.b.a.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class AlbumContentLike {

    /**
     * Both methods return Observables through the RxJava call adapter; queryLike carries only
     * query parameters, while postLike adds a JSON body that the Gson converter serializes.
     */
    interface LikeApi {
        @GET
        Observable<AlbumComResponse> queryLike(@QueryMap Map<String, String> map);

        @POST
        Observable<AlbumComResponse> postLike(@QueryMap Map<String, String> map, @Body JsonElement dataStream);
    }

    /**
     * Every parameter travels in the query map, and signDefault comes after all the put calls in
     * the chain.
     */
    public Observable<AlbumComResponse> likeVideo(String videoId, int type) {
        Map<String, String> map = ApiParams.create()
                .putUid("userid")
                .putParam("video_id", videoId)
                .putParam("type", String.valueOf(type))
                .putToken("token")
                .putAppId("appid")
                .putClientVer("clientver")
                .putClientTime("clienttime")
                .putMid("mid")
                .putUuid("uuid")
                .putImei("imei")
                .putDfid("dfid")
                .signDefault()
                .getParams();

        // No instance is cached, so each call builds a new Retrofit and looks up the URL again.
        return new Retrofit.Builder()
                .b("AlbumContentLikeProtocol")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VIDEO_LIKE_URL, "https://musicphoto.zaltatro.com/v1/video/like"))
                .addConverterFactory(GsonConverterFactory.create())
                .a()
                .b()
                .create(LikeApi.class)
                .queryLike(map);
    }

    /**
     * Sets type as a string in the body, matching likeVideo's query value.
     */
    public Observable<AlbumComResponse> likeContent(String id, int type, boolean isVideo) {
        LikeApi likeApi = new Retrofit.Builder()
                .b("AlbumContentLikeProtocol")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_LIKE_URL, "https://musicphoto.zaltatro.com/v1/article/like"))
                .addConverterFactory(GsonConverterFactory.create())
                .a()
                .b()
                .create(LikeApi.class);

        // The body is built first because its string form is passed to signWithMap below.
        JsonObject jsonObject = new JsonObject();
        // For example, isVideo true, id "42" and type 1 give {"video_id":"42","type":"1"}.
        jsonObject.addProperty(isVideo ? "video_id" : "article_id", id);
        jsonObject.addProperty("type", String.valueOf(type));

        // Request time in seconds
        Map<String, String> postMap = ApiParams.create()
                .putParam("_t", String.valueOf(System.currentTimeMillis() / 1000))
                .getParams();

        // Query parameters signed together with the JSON body
        Map<String, String> getMap = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("token", UserPrefs.getLoginAccountName())
                .signWithMap(jsonObject.toString(), postMap)
                .getParams();

        // jsonObject must not change after signWithMap, since the body sent here is the one whose
        // string was signed.
        return likeApi.postLike(getMap, jsonObject);
    }
}
