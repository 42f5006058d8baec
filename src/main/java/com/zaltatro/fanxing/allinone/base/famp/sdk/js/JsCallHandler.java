/*
 * Declares one callback that accepts a JS call as JSON text.
 */
package com.zaltatro.fanxing.allinone.base.famp.sdk.js;

/**
 * Js调用API请求代理
 */

public interface JsCallHandler {
    /**
     * Returns nothing, so implementations deliver any result elsewhere.
     */
    void handleCall(String json);
}
