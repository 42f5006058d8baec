package com.zaltatro.fanxing.allinone.base.famp.sdk.js.entity;

import com.zaltatro.fanxing.allinone.base.famp.core.NoProguard;

/**
 * The result handed to a page's JS callback, serialised as JSON: code 0 with the API's data on
 * success, the API's error code and message on failure.
 */
public class JSCallbackEntity implements NoProguard {

    private int code;
    private String msg;
    private Object data;

    public JSCallbackEntity(Object data) {
        this.code = 0;
        this.data = data;
    }

    public JSCallbackEntity(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
