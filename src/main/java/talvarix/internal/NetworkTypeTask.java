package talvarix.internal;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class NetworkTypeTask implements Runnable {

    final JsBridge2 bridge;
    final String action;
    final String sessionId;
    final int callbackId;

    NetworkTypeTask(JsBridge2 bridge, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        int netType = NetInterfaces.getNetworkType(SdkEnv.getAppContext());
        try {
            JSONObject json = new JSONObject();
            json.put("networkType", netType);
            bridge.mainHandler.post(new SendJsonCallbackTask(bridge, json, this.sessionId, this.callbackId));
        } catch (JSONException e) {
            bridge.sendError(this.sessionId, this.callbackId, e.getMessage());
        }
    }
}
