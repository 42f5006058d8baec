/*
 * Exposes one method to page JavaScript and forwards each non-empty JSON string to the
 * JsCallHandler given at construction.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.js;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.fanxing.allinone.base.famp.core.NoProguard;

/**
 * JS调用SDK的入口
 */

public class JSSDKScript implements NoProguard {

    private JsCallHandler jsProcessor;

    public JSSDKScript(JsCallHandler processor) {
        jsProcessor = processor;
    }

    @JavascriptInterface
    public void jsSdkCall(String json) {
        // Empty input or a null handler drops the call with no reply.
        if (!TextUtils.isEmpty(json) && jsProcessor != null) {
            jsProcessor.handleCall(json);
        }
    }
}
