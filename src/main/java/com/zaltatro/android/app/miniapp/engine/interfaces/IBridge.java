package com.zaltatro.android.app.miniapp.engine.interfaces;

/** The page's side of the script bridge: answers to callbacks and events published to the page. */
public interface IBridge {

    void callback(String callbackKey, String callbackValue);

    void publish(String event, String param, String callbackId);
}
