/*
 * Posts message code 5, with the "color" string as obj, to the IPC of this API's own app instance;
 * the value is passed on unparsed.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class SetTitleBarColorApi extends AppScopedApi {
    public SetTitleBarColorApi(String appId) {
        super(appId);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        if (paramJsonObj == null) {
            return;
        }
        String color = paramJsonObj.optString("color");
        // A missing key yields "" from optString and returns here, as a null parameter object
        // does; no error reaches the callback.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        Message message = MessageFactory.obtainMessage(getAppId());
        message.what = 5;
        message.obj = color;
        // Delivery depends on the app instance still existing, as AppScopedApi.sendMessage checks.
        sendMessage(getAppId(), message);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "setTitleBarColor";
    }
}
