package com.zaltatro.android.app.minigame.gift.api;

import c.c.a_2;
import c.c.f_2;
import c.c.o;
import c.c.u;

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

    @f_2
    e_2<GiftListEntity> fetchGiftList(@u Map<String, String> mp);

    @f_2
    e_2<GiftDownListEntity> fetchGiftResources(@u Map<String, String> mp);

    @o
    e_2<SendGiftResult> sendGift(@u Map<String, String> mp, @a_2 RequestBody params);

    @f_2
    e_2<KBResult> fetchUserAccount(@u Map<String, String> mp);
}
