package com.zaltatro.android.app.miniapp.engine.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * One call of a mini-program API by the page's script: the API's name, its parameters (JSON text),
 * the ids of the script's callbacks by key ("success", "fail", "complete" ...) and the page's
 * bridge that the answers go back through.
 */
public class JSEvent {

    private final String name;
    private final String params;
    private final Map<String, String> callbackMap;
    private final IBridge bridge;

    public JSEvent(String name, String params, Map<String, String> callbackMap, IBridge bridge) {
        this.name = name;
        this.params = params;
        this.callbackMap = callbackMap != null ? callbackMap : Collections.<String, String>emptyMap();
        this.bridge = bridge;
    }

    public String getName() {
        return name;
    }

    /** The parameters as JSON; empty when the script gave none or no JSON object. */
    public JSONObject getParams() {
        if (!TextUtils.isEmpty(params)) {
            try {
                return new JSONObject(params);
            } catch (JSONException e) {
                // not an object: the API gets no parameters
            }
        }
        return new JSONObject();
    }

    /** The parameters as the script gave them, for a synchronous call. */
    public String getSyncParams() {
        return params;
    }

    /** The script's callback ids by key; never null. */
    public Map<String, String> getCallbackMap() {
        return callbackMap;
    }

    public IBridge getBridge() {
        return bridge;
    }
}
