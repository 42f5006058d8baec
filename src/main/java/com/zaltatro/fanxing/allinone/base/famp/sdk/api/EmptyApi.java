/*
 * Answers every call with error code 100000 and never routes anything, so a call with a null
 * callback has no effect.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api;

import org.json.JSONObject;

public class EmptyApi extends BaseApi2 {
    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        if (callback != null) {
            callback.onError(100000, "没有该命令");
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return "EmptyApi";
    }
}
