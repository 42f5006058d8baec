package com.zaltatro.android.app.miniapp.engine;

import android.webkit.JavascriptInterface;

import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;

/**
 * The object a mini app page's web view exposes to its script. invokeHandler hands an event with
 * its parameters to the page's script handler of that name (through the page's bridge).
 */
public class JSInterface {

    private final IBridge bridge;

    public JSInterface(IBridge bridge) {
        this.bridge = bridge;
    }

    /** Runs the page's script handler for the event with the parameters (JSON text). */
    @JavascriptInterface
    public void invokeHandler(String event, String params) {
        if (bridge != null) {
            bridge.publish(event, params, null);
        }
    }
}
