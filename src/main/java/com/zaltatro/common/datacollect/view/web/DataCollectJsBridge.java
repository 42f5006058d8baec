package com.zaltatro.common.datacollect.view.web;

import android.webkit.JavascriptInterface;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * The bridge that a web page calls the app through (superCall with an action code, and its
 * arguments as a JSON array); the data collector records each call's action code. Pages' bridges
 * extend it and answer the calls.
 */
public class DataCollectJsBridge {

    @JavascriptInterface
    public String superCall(int actionCode, String jsonArrayStr) {
        DataCollector.getInstance().trackJsCall(actionCode);
        return "";
    }

    @JavascriptInterface
    public String superCall(int actionCode) {
        DataCollector.getInstance().trackJsCall(actionCode);
        return "";
    }
}
