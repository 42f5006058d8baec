package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.SendEmailResult;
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
 * Has the account server (setting send_email_code_url) send a verification e-mail to the address
 * bound to an account; the answer is encrypted with the page's key. Blocking; null when the server
 * could not be reached.
 */
public class EmailCodeApi {
    static final ConfigKey SEND_EMAIL_CODE_URL = new ConfigKey("send_email_code_url");

    /** The e-mails that check a password reset. */
    public static final int emailType = 3;

    interface EmailService {
        @POST
        Call<String> send(@QueryMap Map<String, String> params, @Body String body);
    }

    public SendEmailResult send(String userName, String aesKey, int type) {
        try {
            JSONObject body = new JSONObject();
            body.put("username", userName);
            body.put("aeskey", aesKey);
            body.put("type", type);
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            EmailService service = new Retrofit.Builder().b("SEND_EMAIL_CODE")
                    .a(NetworkUtils.getKeyValuesOrDefault(SEND_EMAIL_CODE_URL,
                            "https://login.user.example/v1/send_email_code"))
                    .build().create(EmailService.class);
            String answer = service.send(params, text).execute().body();
            return answer == null ? null : SendEmailResult.parse(answer);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
