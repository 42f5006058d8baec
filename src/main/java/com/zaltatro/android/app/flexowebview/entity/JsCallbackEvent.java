package com.zaltatro.android.app.flexowebview.entity;

/** A web page registered the script function to call back (its name). */
public class JsCallbackEvent {
    public final String callback;

    public JsCallbackEvent(String callback) {
        this.callback = callback;
    }
}
