package com.zaltatro.common.useraccount.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.Map;

import c.Call;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Changes the profile of the signed-in user on the account server (setting user_update_url):
 * the fields of an UpdateUserInfo with the user's id and token. Blocking.
 */
public class UserUpdateProtocol {
    static final ConfigKey USER_UPDATE_URL = new ConfigKey("user_update_url");

    interface UpdateService {
        @POST
        Call<String> update(@QueryMap Map<String, String> params, @Body String body);
    }

    /** The server's answer: success, or its error code and message (code -1: no answer). */
    public static class UpdateResult {
        /** The server's status (1: success, 0 otherwise); code is the same under its other name. */
        public int status;
        public int code;
        public int errorCode;
        public String errorMessage;
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }

    /** The update under the name the sign-in pages use. */
    public UpdateResult modifyUserInfo(String userId, UpdateUserInfo info) {
        return update(userId, info);
    }

    public UpdateResult update(String userId, UpdateUserInfo info) {
        UpdateResult result = new UpdateResult();
        try {
            JSONObject body = info.toJson();
            body.put("userid", userId);
            body.put("token", UserPrefs.getToken());
            String text = body.toString();
            Map<String, String> params = ApiParams.create().putCommonParams().getParams();
            params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, text));
            UpdateService service = new Retrofit.Builder().b("USER_UPDATE")
                    .a(NetworkUtils.getKeyValuesOrDefault(USER_UPDATE_URL, "http://userinfo.service.example/v1/update_user_info"))
                    .build().create(UpdateService.class);
            String answer = service.update(params, text).execute().body();
            JSONObject json = new JSONObject(answer);
            result.success = json.optInt("status") == 1;
            result.status = json.optInt("status");
            result.code = result.status;
            result.errorCode = json.optInt("error_code");
            result.errorMessage = json.optString("error_msg");
        } catch (Exception e) {
            DebugLog.e(e);
            result.errorCode = -1;
        }
        return result;
    }
}
