/*
 * Wraps three POST endpoints for short-video likes and dislikes: adding a like, removing a like
 * and removing a dislike. Each public method builds a client for its own configurable address and
 * creates a LoveAndTreadService proxy. It then passes that proxy the query map from buildParams,
 * so all three send the same parameter set taken from one LoveAndTreadEntity.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.shortvideo.entity.LoveAndTreadEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvCommonEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/**
 * 赞和踩相关接口
 */
public class LoveAndTreadApi {
    /**
     * 赞和踩使用同一个Entity
     */
    public rx.Observable<SvCommonEntity> addLove(LoveAndTreadEntity loveEntity) {
        return new t.a_2()
                .b("playshortVideo")
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.SV_LOVE_ADD_URL, "https://coolgz.zaltatro.com/v1/love/video/add"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(LoveAndTreadService.class)
                .addLove(buildParams(loveEntity));
    }

    /**
     * Differs from addLove only in the address key, the fallback address and the service method it
     * calls.
     */
    public rx.Observable<SvCommonEntity> deleteLove(LoveAndTreadEntity loveEntity) {
        return new t.a_2()
                .b("playshortVideo")
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.SV_LOVE_DELETE_URL, "https://coolgz.zaltatro.com/v1/love/video/delete"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(LoveAndTreadService.class)
                .deleteLove(buildParams(loveEntity));
    }

    /**
     * Follows the same steps as deleteLove but targets the dislike removal address.
     */
    public rx.Observable<SvCommonEntity> deleteTread(LoveAndTreadEntity tread) {
        return new t.a_2()
                .b("playshortVideo")
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.SV_TREAD_DELETE_URL, "https://coolgz.zaltatro.com/v1/tread/video/delete"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(LoveAndTreadService.class)
                .deleteTread(buildParams(tread));
    }

    /**
     * Reads entity fields directly, so a null entity throws NullPointerException before any
     * request is built. themeId goes through String.valueOf, while the other fields are passed as
     * they are.
     */
    private Map<String, String> buildParams(LoveAndTreadEntity entity) {
        return ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putUid("userid")
                .putToken(new String[]{"token"})
                .putMid("mid")
                .putParam("video_id", entity.videoId)
                .putParam("mixsongid", entity.mixId)
                .putParam("slice_id", entity.sliceId)
                .putParam("theme_id", String.valueOf(entity.themeId))
                .putParam("tag_id", entity.tagId)
                .putParam("vstr_id", entity.vstr_id)
                .getParams();
    }

    /**
     * Parameters travel only as a query map; none of these methods declares a request body.
     */
    interface LoveAndTreadService {
        @POST
        rx.Observable<SvCommonEntity> addLove(@QueryMap Map<String, String> params);

        @POST
        rx.Observable<SvCommonEntity> deleteLove(@QueryMap Map<String, String> params);


        @POST
        rx.Observable<SvCommonEntity> deleteTread(@QueryMap Map<String, String> params);
    }
}
