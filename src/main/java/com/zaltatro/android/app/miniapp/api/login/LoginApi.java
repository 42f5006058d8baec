/*
 * Answers the JavaScript call listenOpenLogin by checking for a valid logged-in user. With no such
 * user it launches the login flow and reports success at once with no data, without waiting for
 * the login to finish. With a user present it reports success with a JSON object holding a single
 * msg entry.
 */
package com.zaltatro.android.app.miniapp.api.login;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.miniapp.utils.LoginUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;

import org.json.JSONObject;

public class LoginApi extends BaseApi {

    private static final String KEY_listenOpenLogin = "listenOpenLogin";

    public LoginApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_listenOpenLogin};
    }

    @Override
    public void invoke(String key, JSONObject param, IJSCallback callback) {
        switch (key) {
            case KEY_listenOpenLogin:
                if (!UserPrefs.hasValidUser()) {
                    LoginUtils.startLogin(mContext);
                    callback.onSuccess(null);
                }else {
                    // ApiParams collects the msg pair and JsonHelper turns the resulting map into
                    // the JSON object.
                    JSONObject jsonObject = JsonHelper.mapToJson(ApiParams.create()
                            .putParam("msg", "已登录").getParams());
                    callback.onSuccess(jsonObject);
                }
                break;
        }
    }
}
