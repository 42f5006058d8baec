/*
 * Declares the gift endpoints for the GiftApi builder. Each method takes its whole query as a
 * string map, so the ApiParams output is passed through unchanged.
 */
package com.zaltatro.android.app.minigame.gift.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.minigame.gift.data.GiftDownListEntity;
import com.zaltatro.android.app.minigame.gift.data.GiftListEntity;
import com.zaltatro.android.app.minigame.gift.data.KBResult;
import com.zaltatro.android.app.minigame.gift.data.SendGiftResult;

import okhttp3.RequestBody;

import java.util.Map;

import rx.Observable;

public interface GiftService {

    @GET
    Observable<GiftListEntity> fetchGiftList(@QueryMap Map<String, String> mp);

    @GET
    Observable<GiftDownListEntity> fetchGiftResources(@QueryMap Map<String, String> mp);

    /**
     * The only POST, and the only call with a body. It carries the signed query map plus a JSON
     * body.
     */
    @POST
    Observable<SendGiftResult> sendGift(@QueryMap Map<String, String> mp, @Body RequestBody params);

    @GET
    Observable<KBResult> fetchUserAccount(@QueryMap Map<String, String> mp);
}
