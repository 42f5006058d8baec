/*
 * Fetches one user's profile info with a signed GET request. The endpoint comes from a configured
 * key with a fixed fallback. The query carries the user id, the token and client/device fields. In
 * guest mode a t_userid is added before signDefault signs the params.
 */
package com.zaltatro.android.albumsquare.square.mine.protocol;

import c.a.a.i;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.albumsquare.square.entity.AlbumMineUserInfoResponse;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class AlbumMineUserInfoProtocol {
    interface AlbumMineUserInfoService {
        @GET
        Observable<AlbumMineUserInfoResponse> getUserInfo(
            @QueryMap Map<String, String> params);
    }

    public Observable<AlbumMineUserInfoResponse> fetchUserInfo(long userId, boolean isGuest) {
        // The URL is read from the configured key on every call, with the fixed fallback used when
        // that key yields nothing.
        Retrofit retrofit = new Retrofit.Builder()
            .b("AlbumMineUserInfoProtocol")
            .a(retrofit2.converter.gson.GsonConverterFactory.create())
            .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.ALBUM_MINE_INFO_URL, "https://api.example/v1/mine/info"))
            .a(i.a())
            .a()
            .b();
        AlbumMineUserInfoService service = retrofit.a(AlbumMineUserInfoService.class);
        // Unlike the album list, this request has no page or page size, only the user id and the
        // shared client fields.
        ApiParams apiParams = ApiParams.create()
            .putParam("userid", String.valueOf(userId))
            .putToken("token")
            .putAppId("appid")
            .putClientVer("clientver")
            .putClientTime("clienttime")
            .putMid("mid")
            .putUuid("uuid")
            .putImei("imei")
            .putDfid("dfid");
        // Guest requests add UserPrefs.getValidUserId as t_userid before signDefault is called, so
        // it is sent alongside the viewed userid.
        if (isGuest) {
            apiParams.putParamObject("t_userid", UserPrefs.getValidUserId());
        }
        return service.getUserInfo(apiParams
            .signDefault()
            .getParams());
    }
}
