/*
 * Routes a call by the API's name: a handler found in the container registry runs in this process,
 * and otherwise the call goes out over IPC.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api;

import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;

import org.json.JSONObject;

public abstract class BaseApi2 implements SdkApi {
    protected void dispatchCall(JSONObject paramJsonObj, ApiCallback callback) {
        // Null parameters become an empty JSONObject, so neither route receives null.
        if (paramJsonObj == null) {
            paramJsonObj = new JSONObject();
        }
        SdkApi sdkApi2 = ContainerHolder.getContainer().getRegistry().findHandler(getName());
        if (sdkApi2 != null) {
            sdkApi2.invoke(paramJsonObj, callback);
        } else {
            ContainerHolder.getContainer().getIpc().callApi(getName(), paramJsonObj, callback);
        }
    }
}
