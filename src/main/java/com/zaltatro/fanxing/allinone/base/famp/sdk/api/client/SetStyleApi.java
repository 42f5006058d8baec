/*
 * Posts message code 6, with the "type" string as obj, to the IPC of this API's own app instance.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class SetStyleApi extends AppScopedApi {
    public SetStyleApi(String appId) {
        super(appId);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        // A null object or an empty or missing "type" returns without sending anything; the
        // callback is not used on any path.
        if (paramJsonObj == null) {
            return;
        }
        // optString turns a non-string value into text, so a number such as 2 is sent as "2".
        String style = paramJsonObj.optString("type");
        if (TextUtils.isEmpty(style)) {
            return;
        }
        Message message = MessageFactory.obtainMessage(getAppId());
        message.what = 6;
        message.obj = style;
        sendMessage(getAppId(), message);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "setStyle";
    }
}
