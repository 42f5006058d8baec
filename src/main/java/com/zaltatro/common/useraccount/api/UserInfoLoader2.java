package com.zaltatro.common.useraccount.api;

import android.content.Context;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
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
 * Loads a user's profile from the user-centre server: the signed-in user's own, with the token
 * (setting self_user_info_url; the client time and token go encrypted with the user-centre key), or
 * another user's public one (guest_user_info_url). Blocking; null when the server could not be
 * reached. The screens call the two kinds by several names, listed with each.
 */
public class UserInfoLoader2 {

    interface ProfileService {
        @POST
        Call<String> fetch(@QueryMap Map<String, String> params, @Body String body);
    }

    /** The signed-in user's own profile. */
    public UserPrivateInfoResultInfo loadWithToken(Context context, long userId, String token) {
        try {
            JSONObject body = new JSONObject();
            body.put("userid", userId);
            JSONObject p = new JSONObject();
            p.put("clienttime", System.currentTimeMillis() / 1000);
            p.put("token", token);
            body.put("p", ParamEncryptor.encrypt(p.toString(),
                    ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));
            return fetch("SELF_USER_INFO", NetworkUtils.getKeyValuesOrDefault(ConfigKeys.SELF_USER_INFO_URL,
                    "http://usercenter.service.example/v1/get_self_info"), body);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** Another user's public profile. */
    public UserPrivateInfoResultInfo load(Context context, long userId) {
        try {
            JSONObject body = new JSONObject();
            body.put("userid", userId);
            return fetch("GUEST_USER_INFO", NetworkUtils.getKeyValuesOrDefault(ConfigKeys.GUEST_USER_INFO_URL,
                    "http://usercenter.service.example/v1/get_user_info"), body);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    private UserPrivateInfoResultInfo fetch(String name, String[] urls, JSONObject body) throws Exception {
        String text = body.toString();
        Map<String, String> params = ApiParams.create().putCommonParams().getParams();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
        ProfileService service = new Retrofit.Builder().b(name).a(urls).build().create(ProfileService.class);
        String answer = service.fetch(params, text).execute().body();
        return answer == null ? null : UserPrivateInfoResultInfo.parse(answer);
    }

    // the own profile, under the names the screens call it by

    public UserPrivateInfoResultInfo loadUserInfo(Context context, long userId, String token) {
        return loadWithToken(context, userId, token);
    }

    public UserPrivateInfoResultInfo loadPrivateInfo(Context context, long userId, String token) {
        return loadWithToken(context, userId, token);
    }

    public UserPrivateInfoResultInfo loadWithAccount(Context context, long userId, String token) {
        return loadWithToken(context, userId, token);
    }

    // another user's profile, under the name the screens call it by

    public UserPrivateInfoResultInfo loadUserInfo(Context context, long userId) {
        return load(context, userId);
    }
}
