package talvarix.internal;

import android.text.TextUtils;

import dualsim.common.OrderCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code = 58)
final class InvokeTask implements Runnable {

    final JsBridge2 bridge;
    final String action;
    final String sessionId;
    final int callbackId;
    final String params;

    InvokeTask(JsBridge2 callback, String action, String sessionId, int callbackId, String params) {
        this.bridge = callback;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
        this.params = params;
    }

    @Override
    public final void run() {
        final String actionName = this.action;

        if (actionName == null) {
            bridge.sendError(this.sessionId, this.callbackId, "check_arg:actionName is null");
            return;
        }
        if ("isTcsWebview".equals(actionName)) {
            bridge.sendResult(this.sessionId, this.callbackId, Boolean.TRUE);
            return;
        }

        String errorMsg = null;

        if ("appKey".equals(actionName)) {
            String pkg = SdkEnv.getAppContext().getPackageName();
            bridge.sendResult(this.sessionId, this.callbackId, pkg);
            String.valueOf((Object) bridge.actionIds.get("appKey"));
            PluginUtil.init();
        } else if ("platform".equals(actionName)) {
            bridge.sendResult(this.sessionId, this.callbackId, "android");
            String.valueOf((Object) bridge.actionIds.get("platform"));
            PluginUtil.init();
        } else if ("apiVersion".equals(actionName)) {
            bridge.sendResult(this.sessionId, this.callbackId, "101");
            String.valueOf((Object) bridge.actionIds.get("apiVersion"));
            PluginUtil.init();
        } else if ("gotoQQSecure".equals(actionName)) {
            bridge.workHandler.post(new LaunchAppTask(bridge, this.action, this.params, this.sessionId, this.callbackId));
        } else if ("isPkgInstalled".equals(actionName)) {
            String pkgName = bridge.getStringParam(this.action, this.sessionId, this.callbackId, this.params, "pkgName");
            if (!StringUtils.isEmpty(pkgName)) {
                boolean installed = PluginUtil.isInstalled(pkgName);
                bridge.sendResult(this.sessionId, this.callbackId, installed);
            }
            String.valueOf((Object) bridge.actionIds.get("isPkgInstalled"));
            PluginUtil.init();
        } else if ("getPkgVersionCode".equals(actionName)) {
            String pkgName = bridge.getStringParam(this.action, this.sessionId, this.callbackId, this.params, "pkgName");
            if (!StringUtils.isEmpty(pkgName)) {
                int version = PluginUtil.getVersionCode(pkgName);
                bridge.sendResult(this.sessionId, this.callbackId, Integer.valueOf(version));
            }
            String.valueOf((Object) bridge.actionIds.get("getPkgVersionCode"));
            PluginUtil.init();
        } else if ("getPkgVersionName".equals(actionName)) {
            String pkgName = bridge.getStringParam(this.action, this.sessionId, this.callbackId, this.params, "pkgName");
            if (!StringUtils.isEmpty(pkgName)) {
                String version = PluginUtil.getVersionName(pkgName);
                bridge.sendResult(this.sessionId, this.callbackId, version);
            }
            String.valueOf((Object) bridge.actionIds.get("getPkgVersionName"));
            PluginUtil.init();
        } else if ("isPkgOfficial".equals(actionName)) {
            if (this.params == null) {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
                return;
            }
            String pkgName = null;
            String certMd5 = null;
            try {
                JSONObject jsonObject = new JSONObject(this.params);
                pkgName = jsonObject.getString("pkgName");
                certMd5 = jsonObject.getString("certMd5");
            } catch (JSONException e) {
                bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + ", parse arguments exception: " + e.getMessage());
                return;
            }
            if (StringUtils.isEmpty(pkgName) || StringUtils.isEmpty(certMd5)) {
                bridge.sendError(this.sessionId, this.callbackId, "pkgName and certMd5 must not be null or empty");
            } else {
                boolean signatureValid = PluginUtil.hasSignature(pkgName, certMd5);
                bridge.sendResult(this.sessionId, this.callbackId, Boolean.valueOf(signatureValid));
            }
            String.valueOf((Object) bridge.actionIds.get("isPkgOfficial"));
            PluginUtil.init();
        } else if ("getInfo".equals(actionName)) {
            bridge.workHandler.post(new GetInfoTask(bridge, this.params, this.action, this.action, this.sessionId, this.callbackId));
        } else if ("launch3rdApp".equals(actionName)) {
            bridge.workHandler.post(new LaunchThirdAppTask(bridge, this.params, this.action, this.sessionId, this.callbackId));
        } else if ("copy2Clipboard".equals(actionName)) {
            if (StringUtils.isEmpty(this.params)) {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
            } else {
                bridge.workHandler.post(new CopyClipboardTask(bridge, this.params, this.action, this.sessionId, this.callbackId));
            }
        } else if ("kcDownload".equals(actionName)) {
            if (StringUtils.isEmpty(this.params)) {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
            } else {
                HandlerThread2 threadMgr = ServiceRegistry.getService(HandlerThread2.class);
                threadMgr.runOnThread(new DownloadTask(bridge, this.params, this.action, this.sessionId, this.callbackId), "tms_w_d");
            }
        } else if ("getNetworkType".equals(actionName)) {
            bridge.workHandler.post(new NetworkTypeTask(bridge, this.action, this.sessionId, this.callbackId));
        } else if ("clearAllCookie".equals(actionName)) {
            bridge.workHandler.post(new ClearCookieTask(bridge, this.action, this.sessionId, this.callbackId));
        } else if ("stringEmid".equals(actionName)) {
            bridge.workHandler.post(new EmidStringTask(bridge, this.params, this.action, this.sessionId, this.callbackId));
        } else if ("actionEmid".equals(actionName)) {
            bridge.workHandler.post(new EmidActionTask(bridge, this.params, this.action, this.sessionId, this.callbackId));
        } else if ("installApp".equals(actionName)) {
            InstallApkTask task = new InstallApkTask(bridge, this.action, this.sessionId, this.callbackId, this.params);
            bridge.workHandler.post(task);
        } else if ("kcManuallyLogin".equals(actionName)) {
            if (this.params == null) {
                errorMsg = "check_arg:params is null";
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(this.params);
                    String phone = jsonObj.getString("phoneNumber");
                    long timestamp = Long.parseLong(jsonObj.getString("timestamp"));
                    String sign = jsonObj.getString("sign");
                    if (!TextUtils.isEmpty(phone) && timestamp > 0 && !TextUtils.isEmpty(sign)) {
                        String decrypted = KcUrlBuilder.decryptWithKey(phone);
                        SimCache.getInstance();
                        SimCache.getStore().putString(ConfigKeys.CacheKeys.packageKey, decrypted);
                        UcPrefs ucPrefs = UcPrefs.SingletonHolder.instance;
                        UcPrefs.putCachedString(decrypted, sign);
                        UcPrefs.putCacheTime(decrypted, timestamp);
                        UcPrefs.putCheckTime(decrypted, System.currentTimeMillis());
                    }
                    bridge.sendResult(this.sessionId, this.callbackId, 0);
                    SimOrderManager.handleOrderRequest(this.params);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = "invoke " + this.action + "exception: " + e.getMessage();
                }
            }
            bridge.sendError(this.sessionId, this.callbackId, errorMsg);
        } else if ("getUCSign".equals(actionName)) {
            if (!StringUtils.isEmpty(this.params)) {
                try {
                    JSONObject jsonObj = new JSONObject(this.params);
                    String encryptedPhone = jsonObj.getString("phoneNumber");
                    String phone = KcUrlBuilder.decryptWithKey(encryptedPhone);
                    if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                        GetSignTask signTask = new GetSignTask(bridge, this.action, phone, this.sessionId, this.callbackId);
                        KcUrlBuilder.fetchThenRun(phone, signTask);
                    } else {
                        bridge.sendError(this.sessionId, this.callbackId, "Invalid param.");
                    }
                } catch (Exception e) {
                    bridge.sendError(this.sessionId, this.callbackId, "Error.");
                }
            } else {
                bridge.sendError(this.sessionId, this.callbackId, "check_arg:params is null");
            }
        } else if ("onLogout".equals(actionName)) {
            KingCardController.getInstance();
            KingCardController.clearCacheIfNeeded();
            bridge.sendResult(this.sessionId, this.callbackId, 0);
            KingCardController.getInstance().scheduleCheck("MANAUL_LOGOUT", false, null);
        } else if ("SDKVersion".equals(actionName)) {
            bridge.sendResult(this.sessionId, this.callbackId, "5.3.3.5335");
        } else if ("phoneNumber".equals(actionName)) {
            KingCardController.getInstance();
            OrderCheckResult2 state = KingCardController.getCurrentState();
            String masked = "";
            if (state != null && !TextUtils.isEmpty(state.phoneNum)) {
                masked = NetFilterHelper.maskPhone(state.phoneNum);
            }
            bridge.sendResult(this.sessionId, this.callbackId, masked);
        } else if ("getKcState".equals(actionName)) {
            try {
                KingCardController ctrl = KingCardController.getInstance();
                OrderCheckResult result = ctrl.getResult();
                JSONObject json = new JSONObject();
                json.put("kingcard", result.kingcard + "");
                json.put("product", result.product);
                json.put("operator", result.operator);
                json.put("activationUrl", result.activationUrl);
                bridge.sendJsonResult(this.sessionId, this.callbackId, json);
            } catch (Throwable t) {
                Logger.logError("kc_test", t);
            }
        } else if ("JFtk".equals(actionName)) {
            try {
                JSONObject params = new JSONObject(this.params);
                String phone = params.getString("phoneNumber");
                Runnable sendTask = new InvokeTaskRunnable(this, phone);
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    sendTask.run();
                } else {
                    long interval = ServiceRegistry.getService(PrefsProvider.class).getPrefs()
                            .getLong(ConfigKeys.Keys.intervalKey, 7200L);
                    long now = System.currentTimeMillis();
                    UcPrefs ucPrefs = UcPrefs.SingletonHolder.instance;
                    String phoneKey = KeyUtil.keyOf(phone);
                    long last = UcPrefs.getStore().getLong(ConfigKeys.Keys.timeKeyPrefix + phoneKey, 0L);
                    if (now - last < interval * 1000) {
                        sendTask.run();
                    } else {
                        String cleanPhone = KcUrlBuilder.decryptWithKey(phone);
                        KcUrlBuilder.fetchThenRun(cleanPhone, new KcUrlFetchTask(cleanPhone, phone, sendTask));
                    }
                }
            } catch (Throwable t) {
                Logger.logError("kc_test", t);
                bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + " exception: " + t.getMessage());
            }
        } else if ("printLog".equals(actionName)) {
            try {
                JSONObject logParams = new JSONObject(this.params);
                String tag = logParams.getString("tag");
                String msg = logParams.getString("msg");
                Logger.log(tag, msg);
            } catch (Throwable t) {
                Logger.logError("kc_test", t);
            }
        } else {
            bridge.sendError(this.sessionId, this.callbackId, "system:function_not_exist");
        }
        if (bridge.extraParams != null) {
            bridge.extraParams.get(this.action);
        }
    }
}
