package talvarix.internal;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class SendJsonCallbackTask implements Runnable {

    final JsBridge2 bridge;
    final JSONObject payload;
    final String sessionId;
    final int callbackId;
    final JsBridge2.Callback callback;

    SendJsonCallbackTask(JsBridge2 bridge, JSONObject payload, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.payload = payload;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
        this.callback = null;
    }

    @Override
    public void run() {
        try {
            this.payload.put("sessionId", this.sessionId + "");
            this.payload.put("callbackId", this.callbackId + "");
            this.payload.put("err_msg", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String script = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", this.payload.toString());
        if (script != null) {
            bridge.webOutput.onLoadUrl(script);
        }
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }
}
