/*
 * Sends a POST that deletes one video by id. The id travels in the body map. The query map carries
 * the user id, the token and a signature built from the JSON text of that same body map. The
 * endpoint comes from a configured key, with a fixed fallback URL.
 */
package com.zaltatro.android.albumsquare.square.mine.protocol;

import c.a.a.i;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class AlbumDeleteProtocol {
    interface AlbumDeleteService {
        @POST
        Observable<AlbumComResponse> deleteVideo(@QueryMap Map<String, String> params, @Body Map<String, String> body);
    }

    public Observable<AlbumComResponse> deleteVideo(String video_id) {
        Retrofit retrofit = new Retrofit.Builder()
            .b("AlbumDeleteProtocol")
            .a(retrofit2.converter.gson.GsonConverterFactory.create())
            .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_DELETE_VIDEO_URL, "https://api.example/v1/mine/delete_video"))
            .a(i.a())
            .a()
            .b();
        // The body is built before the query params because its JSON text is passed to
        // signWithExtra; any change to body after that would no longer match what was signed.
        Map<String, String> body = ApiParams.create()
            .putParam("video_id", video_id)
            .getParams();
        AlbumDeleteService service = retrofit.a(AlbumDeleteService.class);
        return service.deleteVideo(ApiParams.create()
            .putUid("userid")
            .putToken()
            .signWithExtra(JsonHelper.mapToJson(body).toString())
            .getParams(), body);
    }
}
