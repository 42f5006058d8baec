/*
 * Sends face-verification and welfare-info requests as signed JSON POSTs and returns them as
 * RxJava Observables of the nested response classes. Each call builds its own API proxy from a URL
 * config key that has a default URL next to it. It then puts together a JSON body from the
 * logged-in user's id and account name, and signs the query parameters over that body's text.
 */
package com.zaltatro.android.userCenter.newest.protocol;

import c.a.a.i;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class FaceAuthProtocol {
    /**
     * Both calls take the signed query map together with the same JSON element that was signed, so
     * the body sent matches the one the signature covers.
     */
    interface FaceAuthApi {
        @POST
        Observable<Result> verifyFace(@QueryMap Map<String, String> parameterMap, @retrofit2.http.Body JsonElement jsonElement);

        @POST
        Observable<WelfareInfo> getWelfareInfo(@QueryMap Map<String, String> parameterMap, @retrofit2.http.Body JsonElement jsonElement);
    }

    public static Observable<Result> verifyFace(String url) {
        FaceAuthApi api = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.FACE_VERIFY_URL, "http://verifycode.service.example/v1/verify_face_app"))
                .b("FaceAuth")
                .a(i.a())
                .a()
                .b()
                .a(FaceAuthApi.class);
        // Client time in whole seconds. The same value goes into both the encrypted context and
        // the signing params, so both carry one timestamp.
        int time = (int) (System.currentTimeMillis() / 1000L);
        JsonObject jsonObject = new JsonObject();
        String key = ConfigManager.getInstance().getConfig(ConfigKeys.FACE_AUTH_ENCRYPT_KEY);
        HashMap<String, Object> rctxMap = new HashMap<>();
        rctxMap.put("clienttime", time);
        rctxMap.put("token", UserPrefs.getLoginAccountName());
        // The context map of client time and account name is turned into JSON and encrypted with
        // the configured key; only the encrypted text is sent, as field p.
        String rtctx = UserAccountUtils.mapToJson(rctxMap);
        String encryptRtctx = ParamEncryptor.encrypt(rtctx, key);
        jsonObject.addProperty("p", encryptRtctx);
        jsonObject.addProperty("img_url", url);
        jsonObject.addProperty("userid", UserPrefs.getValidUserId());
        // Holds clienttime as text for signWithMap, which receives it together with the body
        // string.
        Map<String, String> params = new HashMap<>();
        params.put("clienttime", String.valueOf(time));
        // Adds the platform name as plat and signs over the body's string form; the same
        // jsonObject is then passed as the request body.
        return api.verifyFace(ApiParams.create()
                .putParam("plat", DisplayUtils.getPlatformName(KGCommonApplication.getContext()))
                .signWithMap(jsonObject.toString(), params).getParams(), jsonObject);
    }

    /**
     * Unlike verifyFace, this sends the user id and account name as plain fields, with no
     * encrypted context and no explicit client time, and signs through signWithExtra over the body
     * text.
     */
    public static Observable<WelfareInfo> getWelfareInfo() {
        t retrofit = new t.a_2()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.REAL_WELFARE_INFO_URL, "http://h5activity.example/act_real_person/v1/get_real_welfare_info"))
                .b("FaceAuth")
                .a(i.a())
                .a()
                .b();

        FaceAuthApi api = retrofit.a(FaceAuthApi.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("kugouid", UserPrefs.getValidUserId());
        jsonObject.addProperty("token", UserPrefs.getLoginAccountName());

        Map<String, String> params = ApiParams.create()
                .signWithExtra(jsonObject.toString())
                .getParams();
        return api.getWelfareInfo(params, jsonObject);
    }

    /**
     * Response of verifyFace; data holds the verification outcome and a code.
     */
    public static class Result implements PtcBaseEntity {
        public Data data;
        public int error_code;
        public int status;
    }

    public static class Data implements PtcBaseEntity {
        boolean result;
        String code;
    }

    public static class IsRegisterUserInfo implements PtcBaseEntity {
        public int errcode;
        public String errmsg;
        public IsRegisterUserInfoData data;
    }

    public static class IsRegisterUserInfoData implements PtcBaseEntity {
        public int is_register_user;
        public long userid;
    }

    public static class WelfareInfo implements PtcBaseEntity {
        public int errcode;
        public String errmsg;
    }
}
