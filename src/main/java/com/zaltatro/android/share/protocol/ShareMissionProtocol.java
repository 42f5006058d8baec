/*
 * Sends a share sign request to a remote endpoint and returns the reply as an RxJava Observable of
 * CommonResult.
 */
package com.zaltatro.android.share.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.Map;

import rx.Observable;

public class ShareMissionProtocol {
    public Observable<CommonResult> requestSign() {
        // The endpoint comes from a config key, with a built-in default. Gson parses the reply
        // into CommonResult. The query map carries the user id, the common parameters and the
        // device IMEI.
        return (new t.a_2()).b("share").a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.shareMusicSignUrl, "https://api.example/v1/share_music/sign")).a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b().a(ShareSignApi.class).signShare(ApiParams.create().putUid("userid").putCommonParams(new String[0]).putImei().putToken("").getParams());
    }

    public interface ShareSignApi {

        @GET
        Observable<CommonResult> signShare(@QueryMap Map<String, String> params);
    }

    /**
     * Gson fills these public fields by name from the response JSON. status and errcode stay 0
     * when the JSON does not contain them.
     */
    public static class CommonResult implements PtcBaseEntity {
        public int status;
        public int errcode;
        public String data;
        public String error;
    }
}
