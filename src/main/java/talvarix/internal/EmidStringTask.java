package talvarix.internal;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class EmidStringTask implements Runnable {

    final JsBridge2 bridge;
    final String params;
    final String action;
    final String sessionId;
    final int callbackId;

    EmidStringTask(JsBridge2 bridge, String params, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.params = params;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        try {
            if (this.params == null) {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
                return;
            }
            JSONObject json = new JSONObject(this.params);
            int emid = json.getInt("emid");
            JSONArray arr = json.getJSONArray("values");
            String valuesStr = null;
            for (int i = 0; i < arr.length(); i++) {
                if (valuesStr == null) {
                    valuesStr = arr.getString(i);
                } else {
                    valuesStr = valuesStr + "," + arr.getString(i);
                }
            }
            if (emid > 0 && !TextUtils.isEmpty(valuesStr)) {
                TaskService taskService = ServiceRegistry.getService(TaskService.class);
                taskService.reportValues(emid, valuesStr);
                bridge.sendResult(this.sessionId, this.callbackId, 0);
            }
        } catch (Throwable t) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + "exception: " + t.getMessage());
        }
    }
}
