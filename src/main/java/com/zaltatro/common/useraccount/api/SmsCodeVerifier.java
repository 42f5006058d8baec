package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

import org.json.JSONObject;

import c.Call;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Checks with the account server (setting check_verify_code_url) that a text-message code is the
 * one sent to a phone for a business type (5: sign-in). Blocking; null when the server could not be
 * reached.
 */
public class SmsCodeVerifier {
    static final ConfigKey CHECK_VERIFY_CODE_URL = new ConfigKey("check_verify_code_url");

    interface CheckCodeService {
        @POST
        Call<String> check(@QueryMap Map<String, String> params, @Body String body);
    }

    public ServerResponse verify(String mobile, String code, int businessType) {
        try {
            JSONObject body = new JSONObject();
            body.put("mobile", MobileEncryptor.encrypt(mobile));
            body.put("code", code);
            body.put("businessid", businessType);
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            CheckCodeService service = new Retrofit.Builder().b("CHECK_VERIFY_CODE")
                    .a(NetworkUtils.getKeyValuesOrDefault(CHECK_VERIFY_CODE_URL,
                            "https://login.user.example/v1/check_mobile_code"))
                    .build().create(CheckCodeService.class);
            String answer = service.check(params, text).execute().body();
            return answer == null ? null : ServerResponse.parse(answer);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
