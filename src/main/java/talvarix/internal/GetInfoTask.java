package talvarix.internal;

import android.os.Build;

import java.util.ArrayList;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class GetInfoTask implements Runnable {
    final JsBridge2 bridge;
    final String params;
    final String action;
    final String method;
    final String sessionId;
    final int callbackId;

    GetInfoTask(JsBridge2 bridge, String params, String action, String method, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.params = params;
        this.action = action;
        this.method = method;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        String key = null;
        int simplot = 0;
        String value = null;
        String errMsg = null;
        int feature = 1;

        if (!StringUtils.isEmpty(this.params)) {
            try {
                JSONObject json = new JSONObject(this.params);
                key = json.getString("key");
                simplot = Integer.valueOf(json.optString("simplot")).intValue();
            } catch (Exception e) {
            }
        }

        if (StringUtils.isEmpty(key)) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + ", argument key must be set");
            return;
        }

        if (key.equals("imei")) {
            try {
                SdkEnv.getAppContext();
                boolean hasPermission = SdkEnv.isPermissionGranted() && TelephonyPermissionChecker.hasPhoneStatePermission();
                feature = 0;
                value = DeviceInfo2.getImei(hasPermission);
                errMsg = null;
            } catch (Exception e) {
                feature = 0;
                errMsg = e.getMessage();
            }
        } else if (key.equals("guid")) {
            try {
                ConnectionHandler identify = ServiceRegistry.getService(ConnectionHandler.class);
                value = identify.getGuid();
                errMsg = null;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else if (key.equals("lc")) {
            feature = 3;
            try {
                value = NetUtil.getNetInfo(SdkEnv.getConfigValue("lc"));
                errMsg = null;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else if (key.equals("android_os_build_model")) {
            feature = 4;
            try {
                value = Build.MODEL;
                errMsg = null;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else if (key.equals("android_os_build_brand")) {
            feature = 6;
            try {
                value = Build.BRAND;
                errMsg = null;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else if (key.equals("android_os_build_version_release")) {
            feature = 5;
            try {
                value = Build.VERSION.RELEASE;
                errMsg = null;
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        } else {
            feature = 99;
            errMsg = "unsupported key: " + key;
        }

        if (errMsg != null) {
            bridge.sendError(this.sessionId, this.callbackId, errMsg);
        } else {
            if (value != null) {
                bridge.sendResult(this.sessionId, this.callbackId, value);
            } else {
                bridge.sendResult(this.sessionId, this.callbackId, "");
            }
        }

        ArrayList<Integer> features = new ArrayList<Integer>();
        features.add(feature);
    }
}
