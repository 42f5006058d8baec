package talvarix.internal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class LaunchThirdAppTask implements Runnable {

    final JsBridge2 bridge;
    final String params;
    final String action;
    final String sessionId;
    final int callbackId;

    LaunchThirdAppTask(JsBridge2 bridge, String params, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.params = params;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        int tipType = -1;
        int tipTime = 0;
        String tipMsg = null;

        if (StringUtils.isEmpty(this.params)) {
            bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
            return;
        }

        try {
            JSONObject json = new JSONObject(this.params);
            String pkgName = null;
            try {
                pkgName = json.getString("pkgName");
            } catch (JSONException e) {
            }
            String signature = null;
            try {
                signature = json.getString("signature");
            } catch (JSONException e) {
            }
            String className = null;
            try {
                className = json.getString("activity");
            } catch (JSONException e) {
            }
            String param = null;
            try {
                param = json.getString("param");
            } catch (JSONException e) {
            }
            String actionStr = null;
            try {
                actionStr = json.getString("action");
            } catch (JSONException e) {
            }
            String urlStr = null;
            try {
                urlStr = json.getString("url");
            } catch (JSONException e) {
            }
            tipType = json.optInt("tipType");
            tipTime = json.optInt("tipTime");
            tipMsg = json.optString("tipMsg");

            Intent intent = null;
            String code;
            if (actionStr != null) {
                code = "1300" + "_" + "action:" + actionStr;
                if (!StringUtils.isEmpty(urlStr)) {
                    Uri uri = Uri.parse(urlStr);
                    intent = new Intent(actionStr, uri);
                } else {
                    intent = new Intent(actionStr);
                }
                if (!StringUtils.isEmpty(param)) {
                    intent.putExtra("param", param);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bridge.context.getApplicationContext().startActivity(intent);
            } else if (!StringUtils.isEmpty(pkgName)) {
                if (!PluginUtil.isInstalled(pkgName)) {
                    bridge.sendError(this.sessionId, this.callbackId, "app not installed!");
                    return;
                }
                if (!StringUtils.isEmpty(signature) && !PluginUtil.hasSignature(pkgName, signature)) {
                    bridge.sendError(this.sessionId, this.callbackId, "signature not match!");
                    return;
                }
                if (!StringUtils.isEmpty(className)) {
                    code = "1300" + "_" + pkgName + "_" + className;
                    intent = new Intent();
                    intent.setClassName(pkgName, className);
                } else {
                    code = "1300" + "_" + pkgName;
                    intent = bridge.context.getPackageManager().getLaunchIntentForPackage(pkgName);
                    if (intent == null) {
                        bridge.sendError(this.sessionId, this.callbackId, "app launch intent not found!");
                        return;
                    }
                }
                if (!StringUtils.isEmpty(param)) {
                    intent.putExtra("param", param);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bridge.context.getApplicationContext().startActivity(intent);

                if (!TextUtils.isEmpty(tipMsg) && tipType != -1) {
                    String tipCode = code + "_" + tipType;
                    if (tipType == 1) {
                        Toast.makeText(bridge.context, tipMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                bridge.sendError(this.sessionId, this.callbackId, "bad argument, action or pkgName must be set");
                return;
            }

            bridge.sendResult(this.sessionId, this.callbackId, 0);
        } catch (JSONException e) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + ", parse arguments exception: " + e.getMessage());
        } catch (Throwable t) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + ", exception: " + t.getMessage());
        }
    }
}
