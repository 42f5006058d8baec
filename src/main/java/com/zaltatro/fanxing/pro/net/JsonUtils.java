package com.zaltatro.fanxing.pro.net;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON of cached records: an object (or array of them) to text, and text back to a list of records.
 * Both go through the shared Gson of the base JsonUtils.
 */
public class JsonUtils {

    public static String toJson(Object obj) {
        return com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils.toJson(obj);
    }

    /** The JSON array as a list of the given records; null for empty or unreadable text. */
    public static <T> List<T> fromJson(String json, Class<T> itemClass) {
        return com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils.fromJson(json,
                TypeToken.getParameterized(List.class, itemClass).getType());
    }
}
