package com.zaltatro.android.app.flexowebview.event;

/** A web page asks to hear the messages the app receives, through its JavaScript callback. */
public class FlexoMsgEvent {
    public final String callbackName;

    public FlexoMsgEvent(String callbackName) {
        this.callbackName = callbackName;
    }
}
