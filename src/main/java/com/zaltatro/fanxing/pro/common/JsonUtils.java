package com.zaltatro.fanxing.pro.common;

import org.json.JSONObject;

import java.util.Map;

/** Turns the small maps that the live statistics send into JSON text. */
public class JsonUtils {

    /** A map of stage names to milliseconds as a JSON object, e.g. {"end":1200}; "" for null or empty. */
    public static String timestamps2String(Map<String, Long> timestamps) {
        if (timestamps == null || timestamps.isEmpty()) {
            return "";
        }
        return new JSONObject(timestamps).toString();
    }

    /** Any map as a JSON object; "{}" for null. */
    public static String toJson(Map<String, ?> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
