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

import rx.e_2;

/**
 * GiftApi fills every parameter map from ApiParams after signing. sendGift also carries the JSON
 * body whose exact string was signed.
 */
public interface GiftService {

    @GET
    e_2<GiftListEntity> fetchGiftList(@QueryMap Map<String, String> mp);

    @GET
    e_2<GiftDownListEntity> fetchGiftResources(@QueryMap Map<String, String> mp);

    @POST
    e_2<SendGiftResult> sendGift(@QueryMap Map<String, String> mp, @Body RequestBody params);

    @GET
    e_2<KBResult> fetchUserAccount(@QueryMap Map<String, String> mp);
}
