package com.zaltatro.common.useraccount.app.bind.login;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebViewBridge;

import org.json.JSONObject;

/** Tells the web page that started a sign-in how it ended, then the page's listener. */
public class LoginResultReporter {

    public static void report(WebViewBridge webView, int mode, int type, int status,
            LoginResultListener listener, int sourceType) {
        if (webView != null) {
            try {
                JSONObject info = new JSONObject();
                info.put("mode", mode);
                info.put("type", type);
                info.put("source", sourceType);
                webView.loadUrl("javascript:KgWebMobileCall.loginHandlerStatus(" + status + "," + info + ")");
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
    }
}
