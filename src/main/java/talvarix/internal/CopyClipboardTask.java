package talvarix.internal;

import android.text.ClipboardManager;
import android.widget.Toast;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class CopyClipboardTask implements Runnable {

    final JsBridge2 bridge;
    final String params;
    final String action;
    final String sessionId;
    final int callbackId;

    CopyClipboardTask(JsBridge2 bridge, String params, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.params = params;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject(this.params);
            String info = json.optString("info_value");
            if (info == null) {
                info = "";
            }
            ClipboardManager clipboard = (ClipboardManager) bridge.context.getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setText(info);
                Toast.makeText(bridge.context, "\u5df2\u62f7\u8d1d", Toast.LENGTH_SHORT).show();
            }
            bridge.sendResult(this.sessionId, this.callbackId, 1);
            String code = String.valueOf((Object) bridge.actionIds.get("copy2Clipboard")) + "_" + info;
            PluginUtil.init();
        } catch (Exception e) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + "exception: " + e.getMessage());
        }
    }
}
