package com.zaltatro.datacollect.crash.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One crash or error report of the data collect SDK: its type, the exception's description and its
 * stack, and when it happened.
 */
public class CrashBean {
    public final int type;
    public final StringBuilder exceptionInfo = new StringBuilder();
    public final StringBuilder exceptionStack = new StringBuilder();
    public final long time = System.currentTimeMillis();

    public CrashBean(int type) {
        this.type = type;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("info", exceptionInfo.toString());
            json.put("stack", exceptionStack.toString());
            json.put("time", time);
        } catch (JSONException e) {
            // the keys and values are plain, so this does not happen
        }
        return json;
    }
}
