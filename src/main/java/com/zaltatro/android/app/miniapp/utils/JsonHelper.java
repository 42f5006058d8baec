/*
 * Wraps org.json so callers read and convert JSON without handling JSONException. When parsing
 * fails, the caller gets its own default or an empty JSONObject. The typed getters return the
 * caller's default when a key is absent or can't be coerced. The converters copy between
 * JSONObject and String or Object maps in either direction.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Parses content again on every call, so for repeated reads it is cheaper to parse once with
     * parseJsonOrEmpty and then use getJsonString. Malformed text logs a warning in debug builds
     * and yields defaultValue.
     */
    public static String getStringFromJson(String content, String key, String defaultValue) {
        try {
            JSONObject jsonObj = new JSONObject(content);
            return getJsonString(jsonObj, key, defaultValue);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logWarn("kg_miniapp", "getStringValue exception!");
            }
            return defaultValue;
        }
    }

    /**
     * optString coerces non-string values to text, so a number 5 comes back as "5"; defaultvalue
     * is used only when the key is absent.
     */
    public static String getJsonString(JSONObject json, String key, String defaultvalue) {
        String value = json.optString(key, defaultvalue);
        return value;

    }

    public static boolean getJsonBoolean(JSONObject json, String key, boolean defaultvalue) {
        boolean value = json.optBoolean(key, defaultvalue);
        return value;

    }

    /**
     * optInt accepts numbers and numeric strings and truncates toward zero, so 3.9 or "3.9" gives
     * 3; anything else gives defaultvalue.
     */
    public static int getJsonInt(JSONObject json, String key, int defaultvalue) {
        int value = json.optInt(key, defaultvalue);
        return value;

    }

    /**
     * Never returns null: null, empty or malformed input all give a new empty object.
     */
    public static JSONObject parseJsonOrEmpty(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                // fail to parse,ignore
            }
        }
        return new JSONObject();
    }

    public static String jsonToString(JSONObject json, String key, String defaultvalue) {
        if (json == null) {
            json = new JSONObject();
        }
        return json.toString();
    }

    /**
     * Nested objects and arrays become their JSON text; a null json gives an empty map.
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (null == json) {
            return paramsMap;
        }

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            paramsMap.put(key, json.optString(key));
        }
        return paramsMap;
    }

    public static HashMap<String, Object> toObjectMap(JSONObject json) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        if (null == json) {
            return paramsMap;
        }

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            paramsMap.put(key, json.opt(key));
        }
        return paramsMap;
    }

    /**
     * The map must be non-null. A JSONException ends the loop, so the result keeps only the
     * entries put before the failing one.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logTrace("kg_miniapp");
            }
        }
        return json;
    }

    public static JSONObject objectMapToJson(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logTrace("kg_miniapp");
            }
        }
        return json;
    }
}
