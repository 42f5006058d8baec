package com.zaltatro.common.useraccount.api;

import c.Retrofit;
import c.b_2;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Unbinds a third-party account (its category, type and token) from the signed-in user. The user's
 * token travels encrypted in "p", as in the other account requests.
 */
public class AccountUnbindRequest {
    private static final ConfigKey UNBIND_ACCOUNT_URL = new ConfigKey("unbind_account_url");
    private static final String DEFAULT_URL = "https://login-user.musicapp.example/v2/unbind_account";

    /** Blocking: posts the unbind and returns the reply body, or null when the request fails. */
    public ResponseBody unbind(int category, String type, String token, long oauthToken) {
        String signKey = ConfigManager.getInstance().getValue(ConfigKeys.PARAM_SIGN_KEY);
        HashMap<String, Object> secret = new HashMap<>();
        secret.put("clienttime", (int) (System.currentTimeMillis() / 1000));
        secret.put("token", UserPrefs.getLoginAccountName());

        Map<String, String> fields = new HashMap<>();
        fields.put("userid", String.valueOf(UserPrefs.getValidUserId()));
        fields.put("category", String.valueOf(category));
        fields.put("type", type);
        fields.put("third_token", token);
        fields.put("oauth_token", String.valueOf(oauthToken));
        fields.put("p", ParamEncryptor.encrypt(UserAccountUtils.mapToQueryString(secret), signKey));

        UnbindService service = new Retrofit.Builder().b("unbind_account")
                .a(NetworkUtils.getKeyValuesOrDefault(UNBIND_ACCOUNT_URL, DEFAULT_URL))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(UnbindService.class);
        try {
            b_2<ResponseBody> call = service.unbind(ApiParams.create().putCommonParams().getParams(), fields);
            return call.a().d();
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    interface UnbindService {
        @POST
        @FormUrlEncoded
        b_2<ResponseBody> unbind(@QueryMap Map<String, String> params, @FieldMap Map<String, String> fields);
    }
}
