package com.zaltatro.android.app.miniapp.engine.interfaces;

import org.json.JSONObject;

/**
 * A group of mini-program APIs: the names it answers, the asynchronous and synchronous calls, and
 * the page lifecycle it follows.
 */
public interface IApi {

    String[] apis();

    void invoke(String apiName, JSONObject params, IJSCallback callback);

    Object invokeSync(String apiName, String params);

    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
