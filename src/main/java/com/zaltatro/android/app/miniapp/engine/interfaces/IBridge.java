package com.zaltatro.android.app.miniapp.engine.interfaces;

import java.util.Map;

/** The page's side of the script bridge: answers to callbacks and events published to the page. */
public interface IBridge {

    void callback(String callbackKey, String callbackValue);

    void publish(String event, String param, String callbackId);

    /** The page's script calls the API event with its parameters and its callback ids by key. */
    void invoke(String event, String param, Map<String, String> callbackId);
}
