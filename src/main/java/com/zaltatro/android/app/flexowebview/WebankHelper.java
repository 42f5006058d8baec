package com.zaltatro.android.app.flexowebview;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Readies a web view for the bank's face verification page: the page plays the camera's stream
 * in a video element, which must start without a tap, and keeps its state in DOM storage.
 */
public class WebankHelper {
    private static final WebankHelper INSTANCE = new WebankHelper();

    public static WebankHelper getInstance() {
        return INSTANCE;
    }

    public void attach(WebView webView, Context context) {
        if (webView == null || webView.getSettings() == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
