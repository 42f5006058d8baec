package talvarix.internal;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class JsBridge2 {
    private static String scheme;

    static final String workDirPath;
    static final String workFilePrefix;

    static {
        SdkLoadIndicator_58.trigger();
        scheme = "https";
        workDirPath = Environment.getExternalStorageDirectory() + File.separator + "kc_app_w_d";
        workFilePrefix = Environment.getExternalStorageDirectory() + File.separator + "w_d_";
    }

    Context context;

    Handler mainHandler = new Handler(Looper.getMainLooper());
    Handler workHandler = null;

    private HandlerThread workThread = null;

    Map<String, Integer> actionIds = null;

    UrlCallback webOutput;

    private JsBridge eventHub;

    Map<String, Object> extraParams = null;

    boolean jsEventSeen = false;

    @SdkMark(code = 58)
    interface Callback {
        void onComplete();
    }

    public JsBridge2(Context context, UrlCallback output) {
        this.context = context;
        this.webOutput = output;
        try {
            HandlerThread thread = new HandlerThread("webview-work", -2);
            this.workThread = thread;
            thread.start();
            this.workHandler = new Handler(workThread.getLooper());
            if (actionIds == null) {
                actionIds = createActionIdMap();
            }
            eventHub = ServiceRegistry.getService(JsBridge.class);
            if (eventHub != null) {
                eventHub.setListener(new JsBridge.Listener() {
                    @Override
                    public final void onCallback(String url) {
                        if (webOutput != null && !TextUtils.isEmpty(url)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    webOutput.onLoadUrl(url);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    final String getStringParam(String action, String sessionId, int callbackId, String params, String key) {
        String value = null;
        String errorMsg;
        if (params == null) {
            errorMsg = "check_arg:params is null";
        } else {
            try {
                value = new JSONObject(params).getString(key);
            } catch (JSONException e) {
                errorMsg = "invoke " + action + ", parse arguments exception: " + e.getMessage();
                sendError(sessionId, callbackId, errorMsg);
                return value;
            }
            if (value == null) {
                errorMsg = String.format("argument %s must not be null or empty", key);
            } else if ("".equals(value)) {
                errorMsg = String.format("argument %s must not be null or empty", key);
            } else {
                return value;
            }
        }
        sendError(sessionId, callbackId, errorMsg);
        return value;
    }

    final void sendResult(String sessionId, int callbackId, Object ret) {
        sendResultWithCallback(sessionId, callbackId, ret, null);
    }

    final void sendResultWithCallback(final String sessionId, final int callbackId, final Object ret, final Callback callbackObj) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("sessionId", sessionId + "");
                    resultJson.put("callbackId", callbackId + "");
                    resultJson.put("err_msg", "ok");
                    resultJson.put("ret", ret + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String script = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", resultJson.toString().replace("\\", "\\\\").replace("'", "\\'"));
                webOutput.onLoadUrl(script);
                if (callbackObj != null) {
                    callbackObj.onComplete();
                }
            }
        });
    }

    final void sendError(final String sessionId, final int callbackId, final String errMsg) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("sessionId", sessionId + "");
                    resultJson.put("callbackId", callbackId + "");
                    resultJson.put("err_msg", errMsg + "");
                    resultJson.put("ret", "-1");
                    String script = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", resultJson.toString().replace("\\", "\\\\").replace("'", "\\'"));
                    webOutput.onLoadUrl(script);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void sendJsonResult(String sessionId, int callbackId, JSONObject jsonObject) {
        sendJsonResultWithCb(sessionId, callbackId, jsonObject, null);
    }

    void sendJsonResultWithCb(final String sessionId, final int callbackId,
                              final JSONObject resultJson, final Callback callbackObj) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                JSONObject pack = new JSONObject();
                try {
                    pack.put("sessionId", sessionId + "");
                    pack.put("callbackId", callbackId + "");
                    pack.put("err_msg", "ok");
                    pack.put("ret", resultJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String script = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", pack.toString().replace("\\", "\\\\").replace("'", "\\'"));
                webOutput.onLoadUrl(script);
                if (callbackObj != null) {
                    callbackObj.onComplete();
                }
            }
        });
    }

    public final void onDestroy2() {
        try {
            if (this.eventHub != null) {
                this.eventHub.setListener(null);
            }
            if (this.workThread != null) {
                this.workThread.quit();
                this.workThread = null;
            }
        } catch (Exception e) {
        }
    }

    public final boolean handleJsMessage(String tag, String jsContent) {
        if (TextUtils.isEmpty(jsContent)) {
            return false;
        }
        JsBridge service = this.eventHub;
        if (service != null && service.confirm(tag, jsContent)) {
            return true;
        }
        if (jsContent.startsWith("#js_invoke#")) {
            String msgBody = jsContent.substring(11);

            String sessionId = null;
            int callbackId = 0;
            String funcName = null;
            String paramStr = null;

            try {
                JSONObject data = new JSONObject(msgBody);
                sessionId = data.getString("sessionId");
                callbackId = data.getInt("callbackId");
                funcName = data.getString("funcName");
                paramStr = data.getString("paramStr");
            } catch (JSONException e) {
                // keep whatever fields were parsed before the failure
            }

            if (workHandler != null) {
                workHandler.post(new InvokeTask(this, funcName, sessionId, callbackId, paramStr));
            }
            return true;
        }
        if (jsContent.startsWith("#js_on#")) {
            String msgBody = jsContent.substring(7);

            String eventName = null;
            try {
                JSONObject data = new JSONObject(msgBody);
                data.getString("sessionId");
                eventName = data.getString("eventName");
            } catch (JSONException e) {
            }

            if (eventName != null) {
                workHandler.post(new OnJsEventTask(this));
            }
            return true;
        }
        return false;
    }

    static Map<String, Integer> createActionIdMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("appKey", 3);
        map.put("platform", 4);
        map.put("apiVersion", 5);
        map.put("isTcsWebview", 6);
        map.put("checkPermission", 7);
        map.put("shareTimeline", 300);
        map.put("sendAppMessage", 301);
        map.put("share2App", 302);
        map.put("gotoQQSecure", 400);
        map.put("setTitle", 500);
        map.put("setRightTopBtnShowable", 501);
        map.put("setMenuItemsShowable", 502);
        map.put("customMenuItems", 505);
        map.put("getLocation", 600);
        map.put("getQQLoginState", 700);
        map.put("getQQLoginKey", 701);
        map.put("loginQQ", 702);
        map.put("logoutQQ", 703);
        map.put("loginWX", 704);
        map.put("getWXLoginState", 705);
        map.put("login", 710);
        map.put("getActToken", 711);
        map.put("isPkgInstalled", 800);
        map.put("isPkgOfficial", 801);
        map.put("getPkgVersionCode", 802);
        map.put("getPkgVersionName", 803);
        map.put("kcDownload", 901);
        map.put("pauseDownloadTask", 902);
        map.put("continueDownloadTask", 903);
        map.put("checkDownloadState", 904);
        map.put("installApp", 905);
        map.put("getInfo", 1200);
        map.put("getNetworkType", 1201);
        map.put("launch3rdApp", 1300);
        map.put("sendMessage", 1400);
        map.put("copy2Clipboard", 1500);
        map.put("toggleSoftInput", 1600);
        map.put("clearAllCookie", 1601);
        map.put("insertQQSecureUsageRecord", 1602);
        map.put("stringEmid", 1604);
        map.put("actionEmid", 1605);
        map.put("kcManuallyLogin", 1607);
        map.put("getUCSign", 1608);
        map.put("onLogout", 1609);
        map.put("getKcState", 1610);
        map.put("SDKVersion", 1611);
        map.put("phoneNumber", 1612);
        map.put("JFtk", 1613);
        return map;
    }
}
