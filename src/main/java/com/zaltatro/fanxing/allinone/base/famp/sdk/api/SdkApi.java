/*
 * Named API contract; getName is the key that dispatchCall routes on.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.api;

import org.json.JSONObject;

public interface SdkApi {
    String getName();

    void invoke(JSONObject paramJsonObj, ApiCallback callback);
}
