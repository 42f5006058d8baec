/*
 * Builds and sends the four listen-book coupon requests: listing the user's coupons, receiving a
 * coupon batch, using coupons, and reading a batch's info. Each static method creates its own
 * ListenBookTicketService with an endpoint address from NetworkUtils.getUrl, fills a parameter map
 * through ApiParams, and returns the service's Observable. Three of the methods put every field in
 * the parameter map. useCoupon instead sends a JSON body and signs the map together with that
 * body. No state is shared between calls.
 */
package com.zaltatro.android.audiobook.ticket.api;

import c.a.a.i;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 听书券相关接口
 */
public class ListenBookTicketApi {

    /**
     * 获取我的听书券
     *
     * @param page      页数
     * @param pageSize  每页条数
     */
    public static Observable<MyListenBookTicketResponse> getMyCoupons(int page, int pageSize) {
        // A new service is built on every call and nothing is cached between calls; across the
        // four methods, only the config key and address passed to getUrl differ.
        ListenBookTicketService service = new c.t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.LISTEN_BOOK_MY_COUPONS_URL, "https://vipuser.music.example/listening/my_coupons"))
                .a()
                .b()
                .a(ListenBookTicketService.class);

        // page and pageSize are sent as decimal strings; sign() is called after every other put
        // and before build().
        Map params = ApiParams.create().putCommonParams()
                .putUserId("kugouid")
                .put("clienttoken", UserPrefs.getClientToken())
                .putAppId(new String[]{"clientappid"})
                .put("page", String.valueOf(page))
                .put("pagesize", String.valueOf(pageSize))
                .sign()
                .build();

        return service.getMyCoupons(params);
    }


    /**
     * 用户领取听书券
     *
     * @param number  听书券批号
     */
    public static Observable<ListenBookTicketReceiveResponse> receiveCoupon(String number) {
        ListenBookTicketService service = new c.t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.LISTEN_BOOK_RECEIVE_COUPON_URL, "https://vipuser.music.example/listening/receive_coupon"))
                .a()
                .b()
                .a(ListenBookTicketService.class);

        // This map carries only the user id, app id, token and batch number; it has no
        // putCommonParams() and no sign() step.
        Map params = ApiParams.create()
                .putUserId("kugouid")
                .putAppId(new String[]{"appid"})
                .putToken(new String[]{"token"})
                .put("coupon_batch_number", number)
                .build();

        return service.receiveCoupon(params);
    }


    /**
     * 使用听书券
     *
     * @param ids       听书券id列表
     * @param programs  请求中的 lists 参数
     */
    public static Observable<UseTicketResponse> useCoupon(JSONArray ids, JSONArray programs) {
        ListenBookTicketService service = new c.t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.LISTEN_BOOK_USE_COUPON_URL, "https://vipuser.music.example/listening/use_coupon"))
                .a()
                .b()
                .a(ListenBookTicketService.class);

        // The body fields are read from config and user prefs at call time; ids and programs are
        // embedded as JSON arrays under coupon_ids and lists.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientappid", ConfigManager.getInstance().getValue(AppConstants.CLIENT_APP_ID));
            jsonObject.put("kugouid", UserPrefs.getUserId());
            jsonObject.put("clienttoken", UserPrefs.getClientToken());
            jsonObject.put("coupon_ids", ids);
            jsonObject.put("lists", programs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the common params go into the query map, because the user fields travel in the
        // body.
        Map params = ApiParams.create().putCommonParams().build();

        // The body is serialised once, and that same string is both signed and sent, so the
        // signature always matches the body text.
        String json = jsonObject.toString();
        // The signature input is the joined query params followed directly by the JSON text;
        // signature is added to params only after signing, so it is not part of its own input.
        String signature = NetworkUtils.sign(NetworkUtils.joinParams(params) + json);
        params.put("signature", signature);

        // The JSON text is sent with a UTF-8 JSON media type, alongside the signed params.
        return service.useCoupon(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json));
    }

    /**
     * 获取听书券批次信息
     *
     * @param number  听书券批号
     */
    public static Observable<ListenBookCouponBatchResponse> getCouponBatch(String number) {
        ListenBookTicketService service = new c.t.a_2()
                .b("AudioBook")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getUrl(AppConstants.LISTEN_BOOK_COUPON_BATCH_URL, "https://vipuser.music.example/listening/coupon_batch"))
                .a()
                .b()
                .a(ListenBookTicketService.class);

        // 查询听书券批次信息
        Map params = ApiParams.create().putCommonParams()
                .putUserId("kugouid")
                .put("clienttoken", UserPrefs.getClientToken())
                .putAppId(new String[]{"clientappid"})
                .put("coupon_batch_number", number)
                .sign()
                .build();

        return service.getCouponBatch(params);
    }
}
