package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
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
 * Checks a text-message code of a password reset with the account server (setting
 * check_reset_code_url): the answer names the accounts the phone holds, and whether the user is to
 * pick one of them. Blocking; null when the server could not be reached.
 */
public class ModifyPasswordBySmsApi {
    static final ConfigKey CHECK_RESET_CODE_URL = new ConfigKey("check_reset_code_url");

    /** The text messages of a password reset. */
    public static final int smsType = 3;

    interface ResetCodeService {
        @POST
        Call<String> check(@QueryMap Map<String, String> params, @Body String body);
    }

    public AccountCheckResult verifyAndModify(String mobile, String code, int type) {
        try {
            JSONObject body = new JSONObject();
            body.put("mobile", MobileEncryptor.encrypt(mobile));
            body.put("code", code);
            body.put("businessid", type);
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            ResetCodeService service = new Retrofit.Builder().b("CHECK_RESET_CODE")
                    .a(NetworkUtils.getKeyValuesOrDefault(CHECK_RESET_CODE_URL,
                            "https://login.user.example/v1/check_reset_code"))
                    .build().create(ResetCodeService.class);
            String answer = service.check(params, text).execute().body();
            return answer == null ? null : AccountCheckResult.parse(answer);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
