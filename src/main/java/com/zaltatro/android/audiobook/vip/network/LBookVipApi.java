/*
 * Fetches the current user's listen-book VIP info as an RxJava Observable. fetchVipInfo configures
 * a client with Gson conversion and a configured URL, and obtains a VipUserInfoService from it. It
 * then passes that service a query map built from buildVipParams plus request-specific fields. The
 * caller subscribes to the returned Observable.
 */
package com.zaltatro.android.audiobook.vip.network;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.audiobook.vip.entity.LBookVipInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

import rx.Observable;

public class LBookVipApi {
    public static Observable<LBookVipInfo> fetchVipInfo() {
        // The client uses Gson conversion and the URL returned by NetworkUtils.getConfigUrl for
        // the VIP user-info key, with a literal URL given as the second argument.
        t retrofit = new t.a_2()
                .b("lbookvip")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a(NetworkUtils.getConfigUrl(com.zaltatro.android.app.config.AppConstants.VIP_USERINFO_URL, "https://vipservice.example/v1/vip_userinfo"))
                .a().b();

        VipUserInfoService apiService = retrofit.a(VipUserInfoService.class);
        // buildVipParams adds the common client fields first. The uid, product type, autoflag and
        // business type fields follow, and then signCurrent and getParams produce the query map.
        return apiService.fetchVipUserInfo(
                buildVipParams(ApiParams.create())
                        .putUid("kugouid")
                        .putParam("product_type", "vip")
                        .putParam("autoflag", "0")
                        .putParam("busi_type", "bookvip")
                        .signCurrent().getParams()
        );
    }

    /**
     * Fills the given ApiParams in place and returns the same instance, creating a new one when it
     * is null. An empty dfid is sent as a dash.
     */
    public static ApiParams buildVipParams(ApiParams params) {
        if (params == null) {
            params = ApiParams.create();
        }
        String dfId = PreferenceManager2.getInstance().getDfid();

        params.putParam("appid", String.valueOf(DisplayUtils.getAppId()))
                .putParam("clientappid", String.valueOf(DisplayUtils.getAppId()))
                .putParam("clientver", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())))
                .putParam("clienttoken", UserPrefs.getToken())
                .putParam("clienttime", String.valueOf(DisplayUtils.getCurrentTime()))
                .putParam("mid", DisplayUtils.getMid(KGCommonApplication.getContext()))
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", TextUtils.isEmpty(dfId) ? "-" : dfId);

        return params;
    }

    public interface VipUserInfoService {
        @GET
        Observable<LBookVipInfo> fetchVipUserInfo(@QueryMap Map<String, String> params);


    }
}
