package com.zaltatro.fanxing.allinone.base.famp.sdk.api.client;

import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;

import org.json.JSONObject;

public class HideAppApi extends AppScopedApi {
    public HideAppApi(String str) {
        super(str);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        Logger.debug("FAMP", "MPClientHideAppApi call paramStr=" + (paramJsonObj != null ? paramJsonObj.toString() : null));
        // A null param or an empty api_app_id sends nothing, and the callback is never called.
        if (paramJsonObj == null) {
            return;
        }
        String targetId = paramJsonObj.optString("api_app_id");
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // Sent to this API's own app with what 8, carrying the target app id as obj.
        Message message = MessageFactory.obtainMessage(getAppId());
        message.what = 8;
        message.obj = targetId;
        sendMessage(getAppId(), message);
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "hideApp";
    }
}
