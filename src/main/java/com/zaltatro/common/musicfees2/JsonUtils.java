/*
 * Helpers that turn maps, hashtables and fee results into org.json objects, JSON text or a sorted
 * query string, and turn JSON text back into nested maps. Each method is static and keeps no state
 * between calls. Most failures are absorbed: the methods return null, an empty value or a partly
 * filled result instead of throwing. prettyPrintJson is the exception, because it lets Gson parse
 * errors reach the caller.
 */
package com.zaltatro.common.musicfees2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Expects a non-null map. One try block wraps the whole loop, so the first JSONException stops
     * the copy. The object is then returned with only the entries put before that point, and the
     * exception is logged only in debug builds.
     */
    public static JSONObject mapToJsonObject(Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                json.put(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.printException(e);
            }
        }
        return json;
    }

    /**
     * Joins each result's toJsonString with no separator, then inserts the commas by replacing
     * every "}{" with "},{". This works only if each result's text begins with "{" and ends with
     * "}". For example, two results "{a}" and "{b}" become "[{a}{b}]" and then "[{a},{b}]". An
     * empty list gives "[]".
     */
    public static String listToJsonArray(List<FeeResult> list) {
        Iterator<FeeResult> it = list.iterator();
        String strJsonArray = "[";
        while (it.hasNext()) {
            FeeResult result = it.next();
            strJsonArray = strJsonArray + result.toJsonString();
        }
        return (strJsonArray + "]").replace("}{", "},{");
    }

    /**
     * Returns null rather than an empty object for a null or empty table. Each put has its own
     * try, so an entry that fails is skipped and the rest are still copied. Keys are stored
     * through toString().
     */
    public static JSONObject hashtableToJsonObject(Hashtable<?, ?> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            try {
                json.put(entry.getKey().toString(), entry.getValue());
            } catch (Exception e) {
            }
        }
        return json;
    }

    /**
     * Same rules as hashtableToJsonObject: null for null or empty input, and per-entry failures
     * are skipped.
     */
    public static JSONObject mapToJsonObjectOrNull(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                json.put(entry.getKey().toString(), entry.getValue());
            } catch (Exception e) {
            }
        }
        return json;
    }

    /**
     * Unlike hashtableToJsonObject, null or empty input gives "" rather than null. Otherwise the
     * result is the compact JSON text.
     */
    public static String hashtableToJsonString(Hashtable<?, ?> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            try {
                json.put(entry.getKey().toString(), entry.getValue());
            } catch (Exception e) {
            }
        }
        return json.toString();
    }

    /**
     * Each value is turned into text. Text that starts with "{" and ends with "}" is parsed again
     * into a nested map, and everything else, including arrays and numbers, is kept as a string.
     * For example, {"a":1,"b":{"c":"x"}} gives {a="1", b={c="x"}}. A parse error is swallowed: the
     * map filled so far is returned, which is empty if the outer text is not a JSON object.
     */
    public static Map jsonStringToMap(String jsonStr) {
        Map<String, Object> dataMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyItor = jsonObject.keys();
            while (keyItor.hasNext()) {
                String key = keyItor.next();
                String value = jsonObject.get(key).toString();
                if (value.startsWith("{") && value.endsWith("}")) {
                    dataMap.put(key, jsonStringToMap(value));
                } else {
                    dataMap.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return dataMap;
    }

    /**
     * Keys are sorted in natural order, so they must be mutually comparable. Values are appended
     * through String.valueOf semantics with no URL encoding, so a null value becomes "null". For
     * example, {b=2, a=1} gives "a=1&b=2".
     */
    public static String mapToQueryString(Map<String, Object> params) {
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        if (params.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        // Drops the trailing "&". The earlier size check guarantees at least one pair was
        // appended.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The regex is greedy and "." does not match line breaks by default. It therefore takes the
     * text from the first "{" to the last "}" within a single line; for example, cb({"a":1})
     * yields {"a":1}. The method returns null when nothing matches or when the matched text does
     * not parse.
     */
    public static JSONObject extractJsonObject(String str) {
        try {
            Matcher matcher = Pattern.compile("\\{.*\\}").matcher(str);
            if (matcher.find()) {
                return new JSONObject(matcher.group());
            }
            return null;
        } catch (JSONException e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /**
     * Null or empty input is returned unchanged. Any other text is parsed by Gson and
     * re-serialised with indentation; a parse failure is not caught here.
     */
    public static String prettyPrintJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return jsonStr;
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(new JsonParser().parse(jsonStr));
    }
}
