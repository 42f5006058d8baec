/*
 * Fetches one page of purchased goods from the audiobook store as an rx Observable.
 * requestPurchasedAlbums builds a Retrofit client with a Gson converter and creates
 * PurchasedAlbumService from it. It then posts a parameter map built with ApiParams: common client
 * fields, the user's vip type and area value, a fixed business id of 1, and the caller's paging,
 * type, category, album and direction values, each sent as a string.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class PurchasedAlbumApi {
    /**
     * Integers are sent as decimal strings, and backward is passed straight through as the reverse
     * field, so callers pass 1 or 0. The address comes from NetworkUtils.resolveUrls, given the
     * configured constant and a literal fallback.
     */
    public static Observable<PurchasedAbumDataListEntity> requestPurchasedAlbums(int currentPage, int pageSize, String type, String category, int album_id, int backward) {
        return new t.a_2().b(
                "AudioBook.Goods").a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.resolveUrls(
                        AppConstants.AUDIOBOOK_GOODS_URL,
                        "http://audiobookstore.example/v1/get_business_goods"))
                .a().b().a(PurchasedAlbumService.class)
                .fetchPurchasedAlbums(ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMid("mid")
                .putClientTime("clienttime")
                .putToken(new String[]{"token"})
                .putUid("userid")
                .putParam("vip", String.valueOf(UserPrefs.getVipType()))
                .putParam("area_code", UserPrefs.getKey80Value())
                .putParam("business_id", "1")
                .putParam("page", String.valueOf(currentPage))
                .putParam("pagesize", String.valueOf(pageSize))
                .putParam("type", type)
                .putParam("category", category)
                .putParam("album_id", String.valueOf(album_id))
                .putParam("reverse", String.valueOf(backward))
                .getParams());
    }

    /**
     * Posts the map as form-encoded fields, and the Gson converter maps the JSON reply to
     * PurchasedAbumDataListEntity.
     */
    public interface PurchasedAlbumService {
        @retrofit2.http.FormUrlEncoded @POST
        Observable<PurchasedAbumDataListEntity> fetchPurchasedAlbums(@retrofit2.http.FieldMap Map<String, String> params);
    }
}
