/*
 * Posts message code 7, carrying the "title" string as obj, to the IPC of this API's own app
 * instance, and reports nothing back.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class SetTitleApi extends AppScopedApi {
    public SetTitleApi(String appId) {
        super(appId);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        if (paramJsonObj == null) {
            return;
        }
        String title = paramJsonObj.optString("title");
        // An empty title is handled like a missing one, so this call cannot set a title to "".
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Message message = MessageFactory.obtainMessage(getAppId());
        message.what = 7;
        message.obj = title;
        // If the app instance no longer exists, sendMessage drops the message without any error.
        sendMessage(getAppId(), message);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "setTitle";
    }
}
