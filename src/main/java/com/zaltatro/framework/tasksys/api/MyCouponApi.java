/*
 * Fetches the user's coupons for a given query type. The reply is typed as MyCoupon by the service
 * interface, and the Gson converter factory is added to the builder. Query parameters are
 * gathered, signed with the app key, and the caller's Callback receives the result through
 * enqueue.
 */
package com.zaltatro.framework.tasksys.api;

import c.Call;
import c.Callback;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.entity.MyCoupon;

import java.util.Map;

public class MyCouponApi {
    /**
     * Unlike the other requests here, the user id sent is whatever the caller passes, not the id
     * read from UserPrefs. Without a valid user it returns without invoking the callback.
     */
    public void fetchMyCoupons(int queryType, String kugouId, Callback<MyCoupon> callback) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        MyCouponApi.MyCouponService service = new Retrofit.Builder()
                .b("coupon_task")
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.MY_COUPONS_URL, "https://vipuser.musicapp.example/v1/mcoupon/my_coupons"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(MyCouponApi.MyCouponService.class);
        String clientAppId = String.valueOf(DisplayUtils.getAppId());
        Map<String, String> params = ApiParams.create().putCommonParams().putParam("kugouid", kugouId)
                .putParam("clientappid", clientAppId)
                .putParam("clienttoken", UserPrefs.getLoginAccountName())
                .putParam("query_type", String.valueOf(queryType))
                .getParams();
        // The signature must be added last, because it is computed over the parameters already in
        // the map.
        params.put("signature", NetworkUtils.signUrl(DisplayUtils.getAppKey(), params));
        Call<MyCoupon> call = service.requestMyCoupons(params);
        call.enqueue(callback);
    }

    private interface MyCouponService {
        @GET
        Call<MyCoupon> requestMyCoupons(@QueryMap Map<String, String> params);
    }
}
