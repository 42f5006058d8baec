package com.zaltatro.android.app.miniapp.api.debug;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.ApisManager;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a mini app's script ask whether the host answers an API ("canIUse"): the API's name, its
 * operation, event and page go to the checker of the registered APIs; the answer is "result".
 */
public class DebugApi extends BaseApi {

    private static final String KEY_canIUse = "canIUse";

    private final ApisManager.ApiChecker apiChecker;

    public DebugApi(Context context, ApisManager.ApiChecker apiChecker) {
        super(context);
        this.apiChecker = apiChecker;
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_canIUse};
    }

    @Override
    public void invoke(String apiName, JSONObject params, IJSCallback callback) {
        if (params == null || apiChecker == null) {
            callback.onFail(CODE_ERROR_PARAM);
            return;
        }
        boolean usable = apiChecker.check(params.optString("api"), params.optString("operation"),
                params.optString("event"), params.optString("page"));
        try {
            JSONObject result = new JSONObject();
            result.put("result", usable);
            callback.onSuccess(result);
        } catch (JSONException e) {
            callback.onFail(CODE_ERROR_JSON_EXP);
        }
    }
}
