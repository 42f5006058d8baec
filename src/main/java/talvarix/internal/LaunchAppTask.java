package talvarix.internal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class LaunchAppTask implements Runnable {

    final JsBridge2 bridge;
    final String action;
    final String params;
    final String sessionId;
    final int callbackId;

    LaunchAppTask(JsBridge2 bridge, String action, String params, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.action = action;
        this.params = params;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        int errCode = -1;
        String errMsg = null;
        String str1 = "";
        String str2 = "";
        String pkg = "";
        int int1 = 0;
        int int2 = 0;
        boolean finishSelf = false;
        int viewId = -1;
        boolean isGotoSecure = "gotoQQSecure".equals(action);
        String.valueOf((Object) bridge.actionIds.get(action));
        PluginUtil.init();

        if (params == null) {
            errMsg = "check_arg:params is null";
            bridge.sendError(sessionId, callbackId, errMsg);
            return;
        }

        try {
            JSONObject json = new JSONObject(params);
            viewId = json.getInt("viewId");
            try {
                str1 = json.getString("str1");
            } catch (JSONException e) {
            }
            try {
                str2 = json.getString("str2");
            } catch (JSONException e) {
            }
            try {
                int1 = json.getInt("int1");
            } catch (JSONException e) {
            }
            try {
                int2 = json.getInt("int2");
            } catch (JSONException e) {
            }
            try {
                pkg = json.getString("pkg");
            } catch (JSONException e) {
            }
            try {
                finishSelf = json.getBoolean("finishSelf");
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
            errMsg = "invoke " + action + ", parse arguments exception: " + e.getMessage();
            bridge.sendError(sessionId, callbackId, errMsg);
            return;
        }

        if (isGotoSecure) {
            if (viewId == -1) {
                errCode = -2;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("arg_str1", str1);
                bundle.putString("arg_str2", str2);
                bundle.putInt("arg_int1", int1);
                bundle.putInt("arg_int2", int2);
                Intent intent = SdkEnv.getAppContext().getPackageManager().getLaunchIntentForPackage("com.tencent.qqpimsecure");
                if (intent != null) {
                    bundle.putString("platform_id", "qqsecureWebview");
                    if (viewId > 0) {
                        bundle.putInt("dest_view", viewId);
                    }
                    bundle.putBoolean("activity_clear_task", false);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    SdkEnv.getAppContext().startActivity(intent);
                    errCode = 0;
                }
            }
            if (errCode != 0) {
                errMsg = "not installed";
                bridge.sendError(sessionId, callbackId, errMsg);
                return;
            }
        } else {
            if (TextUtils.isEmpty(pkg)) {
                errMsg = "check_arg:params is null";
                bridge.sendError(sessionId, callbackId, errMsg);
                return;
            }

            Intent intent = SdkEnv.getAppContext().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                SdkEnv.getAppContext().startActivity(intent);
                errCode = 0;
            } else {
                errCode = -1;
            }
        }

        long delay = 0;
        if (viewId != -1) {
            delay = 2000;
        }
        bridge.sendResultWithCallback(sessionId, callbackId, errCode, new FinishActivityCallback(bridge, finishSelf, delay));
    }
}
