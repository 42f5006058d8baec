/*
 * Runs mini-program API calls sent from page JavaScript and returns their results to the page.
 * handleCall moves each JSON message onto a private worker thread, where parseMessage checks the
 * signed envelope and processSdkCall invokes the command handler of the app instance for appId.
 * Results come back through WeakSdkCallback, and sendCallback posts a javascript: URL to the main
 * thread for the web view. The running flag, cleared by destroy, stops new work from being queued
 * and stops replies from being sent.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.js;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.ApiCallback;
import com.zaltatro.fanxing.allinone.base.famp.sdk.js.entity.JSCallbackEntity;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.FAWebView;
import com.zaltatro.fanxing.allinone.common.utils.MvPreferences;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * JS调用API执行
 */

public class JSScriptProcessor implements JsCallHandler {

    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    private String appId;
    private FAWebView webView;
    /**
     * Volatile because handleCall and sendCallback read it on threads other than the one that
     * calls destroy.
     */
    private volatile boolean running;

    /**
     * Starts the worker thread at once, so each instance owns a thread until destroy is called.
     */
    public JSScriptProcessor(String appId, FAWebView webView) {
        this.appId = appId;
        this.webView = webView;
        running = true;
        startThreads();
    }

    public void destroy() {
        running = false;
        try {
            if (workerHandler != null) {
                // Drops queued calls and pending replies. A null token removes every callback and
                // message.
                workerHandler.removeCallbacksAndMessages(null);
            }
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            if (workerThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely lets messages that are already due finish before the looper
                    // stops, while quit discards them. Both run after the queue was cleared above.
                    workerThread.quitSafely();
                } else {
                    workerThread.quit();
                }
            }
        } catch (Exception e) {

        }
    }

    private void startThreads() {
        workerThread = new HandlerThread("JSScriptProcessor");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleCall(final String json) {
        // Posting keeps the JavaScript bridge thread from running the API handler itself.
        if (!TextUtils.isEmpty(json) && isRunning()) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    processSdkCall(json);
                }
            });
        }
    }

    private boolean isRunning() {
        return running;
    }

    private void processSdkCall(String json) {
        try {
            final JSONObject jsonObject = parseMessage(json);
            // An envelope that fails the checks in parseMessage is dropped, and the page gets no
            // reply.
            if (jsonObject == null) {
                return;
            }
            Logger.debug("FAMP", "JSScriptProcessor processSDKCall json:" + json);
            String cmd = jsonObject.optString("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            JSONObject params = jsonObject.optJSONObject("params");
            // This is the same callback field that parseMessage included in the signed text.
            String nativeCallback = jsonObject.optString("callback");
            if (params == null) params = new JSONObject();
            // Each handler receives the app id in params, replacing any api_app_id the page sent.
            params.put("api_app_id", appId);
            AppInstance app = ContainerHolder.getContainer().getAppInstance(appId);
            if (app == null) {
                return;
            }
            // Without a callback name the handler gets null and no result goes back. Any exception
            // here, including one from the handler lookup, is printed and the call ends without a
            // reply.
            app.getRegistry().getHandler(cmd).invoke(params,
                    TextUtils.isEmpty(nativeCallback) ? null : new WeakSdkCallback(this, nativeCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {timeStamp, sign, data:{callback, ...}} and returns data only when sign equals
     * MvPreferences.sign of timeStamp + "_" + callback. For example, timeStamp "123" and callback
     * "cb1" give the signed text "123_cb1". A missing field or a parse error gives null.
     */
    private JSONObject parseMessage(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            String ts = msgJson.optString("timeStamp");
            String authCode = msgJson.optString("sign");
            JSONObject dataJson = msgJson.optJSONObject("data");
            if (TextUtils.isEmpty(ts) || TextUtils.isEmpty(authCode) || dataJson == null) {
                return null;
            }
            String jsCallback = dataJson.optString("callback");
            if (TextUtils.isEmpty(jsCallback)) {
                return null;
            }
            // 签名内容为 时间戳_回调名
            String hmac = ts + "_" + jsCallback;
            if (authCode.equals(MvPreferences.sign(hmac))) return dataJson;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendCallback(final String callbackJs, JSCallbackEntity jsCallbackEntity) {
        if (TextUtils.isEmpty(callbackJs) || jsCallbackEntity == null || !isRunning()) {
            return;
        }
        // For the callback "cb1" this builds javascript:cb1 && cb1({...}), so the function is
        // called only when the name evaluates to a truthy value.
        final String resultJs = "javascript:" + callbackJs + " && " + callbackJs + "("
                + JsonUtils.toJson(jsCallbackEntity) + ")";
        // Web view calls are made on the main looper, whatever thread the API handler answered on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FAMP", "JSScriptProcessor callback resultJs:" + resultJs);
                webView.loadUrl(resultJs);
            }
        });
    }

    /**
     * Holds the processor weakly, so a handler that keeps this callback does not keep the
     * processor alive. If the processor has been collected, the result is dropped.
     */
    private static class WeakSdkCallback implements ApiCallback {

        private WeakReference<JSScriptProcessor> outerRef;
        private String callbackId;

        WeakSdkCallback(JSScriptProcessor outer, String callbackId) {
            outerRef = new WeakReference<>(outer);
            this.callbackId = callbackId;
        }

        @Override
        public void onSuccess(Object data) {
            JSScriptProcessor outer = outerRef.get();
            if (outer != null) {
                // Null data is sent to the page as an empty string.
                outer.sendCallback(callbackId, new JSCallbackEntity(data == null ? "" : data));
            }
        }

        @Override
        public void onError(int code, String msg) {
            JSScriptProcessor outer = outerRef.get();
            if (outer != null) {
                outer.sendCallback(callbackId, new JSCallbackEntity(code, msg));
            }
        }
    }

}
