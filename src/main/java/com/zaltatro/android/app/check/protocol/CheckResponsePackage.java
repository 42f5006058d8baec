package com.zaltatro.android.app.check.protocol;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import org.json.JSONObject;

/**
 * The answer of CheckRequestPackage: {"status":1,"data":{"need_show":1}} asks for the confirm tip.
 * Any other answer, a failed request or no answer at all, asks for none.
 */
public class CheckResponsePackage extends BaseHttpCallback<Object> {

    @Override
    public void getResponseData(Object data) {
    }

    public boolean isNeedShow() {
        if (responseText == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(responseText);
            JSONObject body = json.optJSONObject("data");
            return json.optInt("status") == 1 && body != null && body.optInt("need_show") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
