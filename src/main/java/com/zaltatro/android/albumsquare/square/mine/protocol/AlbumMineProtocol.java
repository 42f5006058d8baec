/*
 * Fetches one page of a user's album list with a signed GET request. type only picks the endpoint
 * path. The query carries the user id, the page, a fixed page size, and the token and
 * client/device fields. In guest mode a t_userid is added before everything is signed with
 * signDefault.
 */
package com.zaltatro.android.albumsquare.square.mine.protocol;

import c.a.a.i;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.albumsquare.square.entity.AlbumMineResponse;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

import rx.Observable;

public class AlbumMineProtocol {
    interface AlbumMineService {
        /**
         * 我的视频/喜欢专辑列表
         */
        @GET
        Observable<AlbumMineResponse> getAlbumList(
            @QueryMap Map<String, String> params);
    }

    public Observable<AlbumMineResponse> fetchAlbumList(int type, int page, long userId, boolean isGuest) {
        String urlFix = "video";
        // Value 1 switches the path to "like", while 0 and any other value keep "video"; for
        // example type 1 requests ".../mine/like" and type 2 falls back to ".../mine/video".
        switch (type) {
            case 0:
                break;
            case 1:
                urlFix = "like";
                break;
        }
        Retrofit retrofit = new Retrofit.Builder()
            .b("AlbumMineProtocol")
            .a(retrofit2.converter.gson.GsonConverterFactory.create())
            .a(new String[]{"https://api.example/v1/mine/" + urlFix})
            .a(i.a())
            .a()
            .b();
        AlbumMineService service = retrofit.a(AlbumMineService.class);
        ApiParams apiParams = ApiParams.create()
            .putParam("userid", String.valueOf(userId))
            .putParam("page", String.valueOf(page))
            .putParam("pagesize", "30")
            .putToken("token")
            .putAppId("appid")
            .putClientVer("clientver")
            .putClientTime("clienttime")
            .putMid("mid")
            .putUuid("uuid")
            .putImei("imei")
            .putDfid("dfid");
        // Guest requests also send UserPrefs.getValidUserId as t_userid next to userid; it is
        // added before signDefault is called.
        if (isGuest) {
            apiParams.putParamObject("t_userid", UserPrefs.getValidUserId());
        }
        return service.getAlbumList(apiParams
            .signDefault()
            .getParams());
    }


}
