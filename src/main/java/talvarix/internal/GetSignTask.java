package talvarix.internal;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class GetSignTask implements Runnable {
    final JsBridge2 bridge;
    final String action;
    final String phone;
    final String sessionId;
    final int callbackId;

    GetSignTask(JsBridge2 bridge, String action, String phone, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.action = action;
        this.phone = phone;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        UcPrefs ucPrefs = UcPrefs.SingletonHolder.instance;
        String sign = UcPrefs.getCachedString(this.phone);
        long timestamp = UcPrefs.getCacheTime(this.phone);

        JSONObject result = new JSONObject();
        try {
            result.put("sign", sign);
            result.put("timestamp", String.valueOf(timestamp));
        } catch (JSONException e) {
        }
        bridge.sendJsonResult(this.sessionId, this.callbackId, result);
    }
}
