package com.zaltatro.android.app.miniapp.api.account;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.common.environment.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/** The host account for a mini app's script ("checkSession"): whether a user is signed in, and who. */
public class AccountApi extends BaseApi {

    private static final String KEY_checkSession = "checkSession";

    public AccountApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_checkSession};
    }

    @Override
    public void invoke(String apiName, JSONObject params, IJSCallback callback) {
        try {
            JSONObject result = new JSONObject();
            boolean signedIn = UserPrefs.hasValidUser();
            result.put("login", signedIn ? 1 : 0);
            result.put("userid", signedIn ? UserPrefs.getValidUserId() : 0);
            callback.onSuccess(result);
        } catch (JSONException e) {
            callback.onFail(CODE_ERROR_JSON_EXP);
        }
    }
}
