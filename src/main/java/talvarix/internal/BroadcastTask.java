package talvarix.internal;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class BroadcastTask implements Runnable {

    final JsBridge2 bridge;
    final JSONObject payload;

    BroadcastTask(JsBridge2 callback, JSONObject payload) {
        this.bridge = callback;
        this.payload = payload;
    }

    @Override
    public void run() {
        String script = String.format("javascript:handleMessageFromTcs('event:broadcast', %s)", JSONObject.quote(this.payload.toString()));
        bridge.webOutput.onLoadUrl(script);
    }
}
