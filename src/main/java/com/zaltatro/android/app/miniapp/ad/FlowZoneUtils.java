package com.zaltatro.android.app.miniapp.ad;

import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a rewarded video's result ("success", "close", "error") to the script's callback of that
 * key. A close carries the ended flag (ADApi.FLAG_IS_ENDED_1 / _0), an error its message.
 */
public class FlowZoneUtils {

    public static void dispatch(String result, String msg, IJSCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if ("close".equals(result)) {
                json.put("isEnded", "1".equals(msg));
            } else if (msg != null) {
                json.put("errMsg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.callback(result, json);
    }
}
