package com.zaltatro.common.web.compat;

import com.tencent.smtt.sdk.WebView;

/**
 * WebView helpers that older platform versions need.
 */
public class WebViewCompat {

    /**
     * Removes the JavaScript interfaces that the platform itself adds to a WebView on old
     * versions, so a page can reach only the interfaces the app adds.
     */
    public static void removeJavascriptInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
