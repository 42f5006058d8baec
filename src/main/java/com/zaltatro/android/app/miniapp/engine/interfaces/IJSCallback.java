package com.zaltatro.android.app.miniapp.engine.interfaces;

import org.json.JSONObject;

/**
 * The answer of a mini-program API call back to the page's script: a success with its result, or
 * a failure with an error code (and message), each followed by "complete".
 */
public interface IJSCallback {

    void onSuccess(JSONObject json);

    void onFail();

    void onFail(int error);

    void onFail(String msg, int error);

    void onComplete(String result);

    /** Sends a result to the script's callback of this key. */
    void callback(String key, JSONObject result);
}
