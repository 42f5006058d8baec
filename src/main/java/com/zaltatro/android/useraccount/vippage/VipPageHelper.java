package com.zaltatro.android.useraccount.vippage;

import org.json.JSONException;
import org.json.JSONObject;

/** What the VIP web pages answer the page's calls with. */
public class VipPageHelper {

    /** The answer to a page call: {"status":1} when it was done, {"status":0} when not. */
    public static String getResultJson(boolean success) {
        try {
            return new JSONObject().put("status", success ? 1 : 0).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static String buildResult(boolean success) {
        return getResultJson(success);
    }
}
