/*
 * Forwards calls under a name chosen at construction, so one class can stand for any API name;
 * invoke passes straight to dispatchCall, which uses that name to pick a local handler or IPC.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api;

import org.json.JSONObject;

public class NamedApi extends BaseApi2 {
    private String name;

    public NamedApi(String name) {
        this.name = name;
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public String getName() {
        return this.name;
    }

    @Override // com.zaltatro.fanxing.allinone.base.famp.sdk.api.SdkApi
    public void invoke(JSONObject paramJsonObj, ApiCallback callback) {
        dispatchCall(paramJsonObj, callback);
    }
}
