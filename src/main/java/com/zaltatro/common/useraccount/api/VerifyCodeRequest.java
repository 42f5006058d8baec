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
 * Asks the account server to text a sign-in code to a phone (setting send_verify_code_url): the
 * number goes encrypted with the account key, with the business type of the code (5: sign-in).
 * Blocking; null when the server could not be reached.
 */
public class VerifyCodeRequest {
    static final ConfigKey SEND_VERIFY_CODE_URL = new ConfigKey("send_verify_code_url");

    interface VerifyCodeService {
        @POST
        Call<String> send(@QueryMap Map<String, String> params, @Body String body);
    }

    public ServerResponse send(String mobile, int businessType) {
        return send(mobile, businessType, null, null);
    }

    /** As send, with the picture code the user typed and its key, when the server asked for one (error 30709). */
    public ServerResponse send(String mobile, int businessType, String inputCode, String codeKey) {
        try {
            JSONObject body = new JSONObject();
            body.put("mobile", MobileEncryptor.encrypt(mobile));
            body.put("businessid", businessType);
            if (inputCode != null && codeKey != null) {
                body.put("check_code", inputCode);
                body.put("check_key", codeKey);
            }
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            VerifyCodeService service = new Retrofit.Builder().b("SEND_VERIFY_CODE")
                    .a(NetworkUtils.getKeyValuesOrDefault(SEND_VERIFY_CODE_URL,
                            "https://login.user.example/v1/send_mobile_code"))
                    .build().create(VerifyCodeService.class);
            String answer = service.send(params, text).execute().body();
            return answer == null ? null : ServerResponse.parse(answer);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
