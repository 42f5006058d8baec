package com.zaltatro.android.app.remixflutter.bridge2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON into the plain maps and lists that the Flutter channels carry: objects become
 * HashMaps, arrays ArrayLists, JSON null becomes null; nested values are turned too.
 */
public final class JsonConverter {

    private JsonConverter() {
    }

    /** The object's fields as a map; an absent object gives an empty map. */
    public static HashMap<String, Object> parseObject(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convertValue(object.opt(key)));
        }
        return map;
    }

    public static ArrayList<Object> parseArray(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(convertValue(array.opt(i)));
        }
        return list;
    }

    private static Object convertValue(Object value) {
        if (value instanceof JSONObject) {
            return parseObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return parseArray((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
