/*
 * Builds the gift network calls as RxJava Observables. Each public method passes a config key and
 * a default address to NetworkUtils.getUrls, gets a new GiftService for that address array from
 * createService, and hands it a query map from ApiParams that is signed before use. sendGift also
 * builds a JSON body and signs that same text.
 */
package com.zaltatro.android.app.minigame.gift.api;

import c.a.a.i;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minigame.gift.data.GiftDownListEntity;
import com.zaltatro.android.app.minigame.gift.data.GiftListEntity;
import com.zaltatro.android.app.minigame.gift.data.KBResult;
import com.zaltatro.android.app.minigame.gift.data.SendGiftResult;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class GiftApi {
    /**
     * 获取礼物列表
     */
    public static Observable<GiftListEntity> getGiftList() {
        // The query carries the kugouid from GlobalUser2 plus the token, and is signed with an
        // empty extra string because a GET has no body to cover.
        return createService(NetworkUtils.getUrls(AppConstants.GIFT_LIST, "https://h5activity.example/game/v2/gift_list")).fetchGiftList(
                ApiParams.create().putParamObject("kugouid", GlobalUser2.getKugouUserId()).putToken().signWithExtra("").getParams());
    }

    /**
     * 获取礼物资源
     */
    public static Observable<GiftDownListEntity> getGiftResources(int version) {
        // The value sent as version is GiftResourceManager.getSize(version), not the argument
        // itself. No token is added to this query.
        return createService(NetworkUtils.getUrls(AppConstants.GIFT_RESOURCE, "https://h5activity.example/game/v2/gift_resource")).fetchGiftResources(
                ApiParams.create().putParamObject("kugouid", GlobalUser2.getKugouUserId()).
                        putParamObject("version", GiftResourceManager.getInstance().getSize(version)).signWithExtra("").getParams());
    }


    /**
     * 购买礼物接口
     * @param groupUser : 接受方群员id集合
     * @param balance ： 金币余额
     */
    public static Observable<SendGiftResult> sendGift(String targetKGId,int giftId, int gameId, String[] groupUser, int amount, int balance) {
        // A fresh service is built on every call; nothing is cached between requests.
        GiftService giftService = createService(NetworkUtils.getUrls(AppConstants.SEND_GIFT, "https://h5activity.example/game/v2/send_gift"));
        JSONObject params = new JSONObject();
        try {
            params.put("to_kugouid", targetKGId);
            params.put("gift_id", giftId);
            params.put("amount", amount);
            params.put("coin_balance", balance);
            params.put("game_id", gameId);
            // A null or empty groupUser leaves out the audiences key entirely. With {"a","b"} the
            // body gains "audiences":["a","b"] in the same order.
            if (groupUser != null && groupUser.length > 0) {
                JSONArray audiences = new JSONArray();
                for (int i = 0; i < groupUser.length; i++) {
                    audiences.put(groupUser[i]);
                }
                params.put("audiences", audiences);
            }
        } catch (JSONException e) {
        }
        // The signature is computed over params.toString(), the same text sent as the JSON body.
        // Any field added after this point would make the two differ.
        return giftService.sendGift(
                ApiParams.create().putParamObject("kugouid", GlobalUser2.getKugouUserId()).putToken().signWithExtra(params.toString()).getParams() , RequestBody.create(MediaType.parse("application/json"), params.toString()));
    }

    /**
     * 获取KB 数量
     */
    public static Observable<KBResult> getUserAccount(int kugouId, String pendant) {
        return createService(NetworkUtils.getUrls(AppConstants.USER_ACCOUNT, "https://h5activity.example/game/v2/user_account")).fetchUserAccount(
                ApiParams.create().putParam("kugouid", pendant).putParamObject("type",kugouId).putToken().signWithExtra("").getParams());
    }

    /**
     * Builds a new instance through the t builder chain with the tag "MinigameGift", the Gson
     * converter factory, i.a() and the address array, then asks it for a GiftService.
     */
    private static GiftService createService(String[] ips) {
        t retrofit = new t.a_2().b("MinigameGift").a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a()).a(ips).a().b();
        return retrofit.a(GiftService.class);
    }
}
