package talvarix.internal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class InstallApkTask implements Runnable {

    final JsBridge2 bridge;
    final String action;
    final String sessionId;
    final int callbackId;
    final String params;

    InstallApkTask(JsBridge2 bridge, String action, String sessionId, int callbackId, String params) {
        this.bridge = bridge;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            if (StringUtils.isEmpty(this.params)) {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
                return;
            }
            String filePath = null;
            try {
                JSONObject json = new JSONObject(this.params);
                filePath = json.optString("filePath");
                json.optString("packagename");
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(filePath)) {
                bridge.sendError(this.sessionId, this.callbackId, "err_msg_err_params");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            SdkEnv.getAppContext().startActivity(intent);
            bridge.sendResult(this.sessionId, this.callbackId, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
