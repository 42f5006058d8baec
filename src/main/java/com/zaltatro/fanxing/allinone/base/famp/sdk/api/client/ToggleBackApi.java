/*
 * Posts message code 3, whose arg1 is 1 or 0 from the "show" flag, to the IPC of this API's own
 * app instance.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class ToggleBackApi extends AppScopedApi {
    public ToggleBackApi(String appId) {
        super(appId);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        // Only a null object stops the call; a missing "show" still sends a message, with arg1 set
        // to 0.
        if (paramJsonObj == null) {
            return;
        }
        boolean show = paramJsonObj.optBoolean("show", false);
        Message message = MessageFactory.obtainMessage(getAppId());
        message.what = 3;
        // The flag travels in arg1, not in obj.
        message.arg1 = show ? 1 : 0;
        sendMessage(getAppId(), message);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "toggleBack";
    }
}
