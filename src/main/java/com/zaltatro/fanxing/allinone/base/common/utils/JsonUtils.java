/*
 * Converts between JSON text and objects through one Gson instance that is created on first use
 * and shared by every method, returning null rather than throwing on bad input; optLong reads
 * numeric fields from org.json objects that may hold either numbers or numeric strings.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonUtils {
    public static Gson gson;

    /**
     * Null or empty text or a null type gives null without parsing; a parse failure logs the input
     * text and also gives null.
     */
    public static <T> T fromJson(String str, Type type) {
        if (TextUtils.isEmpty(str) || type == null) {
            return null;
        }
        try {
            if (gson == null) {
                gson = new Gson();
            }
            return gson.fromJson(str, type);
        } catch (Exception unused) {
            Log.e(JsonUtils.class.getName(), "JSON utils parse error : " + str);
            return null;
        }
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String toJson(Object obj) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(obj);
    }

    public static <T> T fromJsonSafe(String str, Type type) {
        return fromJson(str, type);
    }

    /**
     * Same as the three-argument form with a fallback of 0.
     */
    public static long optLong(JSONObject json, String key) {
        return optLong(json, key, 0L);
    }

    /**
     * The value as a long: a number as it is, a string parsed whole (so that ids past a double's
     * precision stay exact), else the fallback.
     */
    public static long optLong(JSONObject json, String key, long fallback) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            // Fractional numbers are truncated toward zero, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    // A decimal string goes through double and is truncated, so "12.7" gives 12;
                    // text that parses as neither gives the fallback.
                    return (long) Double.parseDouble(text);
                } catch (NumberFormatException ignored) {
                    return fallback;
                }
            }
        }
        // A missing key, a null JSONObject, JSONObject.NULL, booleans and nested objects all end
        // up here.
        return fallback;
    }
}
