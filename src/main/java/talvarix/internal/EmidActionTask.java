package talvarix.internal;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class EmidActionTask implements Runnable {

    final JsBridge2 bridge;
    final String params;
    final String action;
    final String sessionId;
    final int callbackId;

    EmidActionTask(JsBridge2 bridge, String params, String action, String sessionId, int callbackId) {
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
            int emid = json.optInt("emid");
            int errCode = json.optInt("errCode", 0);

            if (emid <= 0) {
                return;
            }
            TaskService taskService = ServiceRegistry.getService(TaskService.class);
            taskService.reportErrorCode(emid, errCode);
            bridge.sendResult(this.sessionId, this.callbackId, 0);
        } catch (Throwable t) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + "exception: " + t.getMessage());
        }
    }
}
