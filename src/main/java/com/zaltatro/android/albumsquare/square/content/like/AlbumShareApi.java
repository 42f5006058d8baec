package com.zaltatro.android.albumsquare.square.content.like;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

/**
 * Tells the album square's server that a post's video was shared, so its share count grows: a
 * signed POST of {"video_id":..,"type":..} like the other album requests (AlbumContentApi).
 */
public class AlbumShareApi {
    static final ConfigKey KEY_SHARE_REPORT = new ConfigKey("album_share_report_url");

    interface ShareService {
        @POST
        Observable<AlbumComResponse> reportShare(@QueryMap Map<String, String> options, @retrofit2.http.Body JsonElement body);
    }

    public Observable<AlbumComResponse> reportShare(String videoId, int type) {
        ShareService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(KEY_SHARE_REPORT, "https://album.example/v1/share/report"))
                .a(i.a())
                .a()
                .b()
                .a(ShareService.class);

        JsonObject params = new JsonObject();
        params.addProperty("video_id", videoId);
        params.addProperty("type", type);
        Map<String, String> signed = ApiParams.create()
                .putParam("userid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("token", UserPrefs.getLoginAccountName())
                .signWithExtra(params.toString()).build();
        return service.reportShare(signed, params);
    }
}
