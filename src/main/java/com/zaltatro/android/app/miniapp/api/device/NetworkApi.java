package com.zaltatro.android.app.miniapp.api.device;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.common.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network a mini app runs on: getNetworkType answers "networkType" as "wifi", "2g", "3g",
 * "4g", "5g" or "none" (NetworkUtils' kinds, in lower case).
 */
public class NetworkApi extends BaseApi {

    private static final String KEY_getNetworkType = "getNetworkType";

    public NetworkApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_getNetworkType};
    }

    @Override
    public void invoke(String apiName, JSONObject params, IJSCallback callback) {
        if (KEY_getNetworkType.equals(apiName)) {
            String type = NetworkUtils.getNetType(getContext());
            try {
                JSONObject result = new JSONObject();
                result.put("networkType", "nonet".equals(type) ? "none" : type.toLowerCase(java.util.Locale.US));
                callback.onSuccess(result);
            } catch (JSONException e) {
                callback.onFail(CODE_ERROR_JSON_EXP);
            }
        }
    }
}
