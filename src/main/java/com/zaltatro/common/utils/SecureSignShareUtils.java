package com.zaltatro.common.utils;

import android.text.TextUtils;
import android.util.Pair;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the parameters of the app's server requests: the request carries the time ("_t") and a
 * "sign", the MD5 of its "key=value" pairs in key order, then the request body if any, then the
 * caller's sign key. Empty keys and values and the "sign" entry itself are left out of the input.
 */
public class SecureSignShareUtils {

    /** The sign of the given pairs with the sign key. */
    public static String getSign(List<Pair<String, String>> pairs, String signKey) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (pairs != null) {
            for (Pair<String, String> p : pairs) {
                sorted.put(p.first, p.second);
            }
        }
        return sign(sorted, null, signKey);
    }

    /** The sign of the parameters and the body (null for none) with the sign key. */
    public static String getSign(String signKey, Map<String, ?> params, String body) {
        return sign(params == null ? new TreeMap<String, Object>() : new TreeMap<String, Object>(params), body, signKey);
    }

    /** As getSign(signKey, params, body), the app key first put in as "appid" when given. */
    public static String getSign(String signKey, Map<String, ?> params, String body, String appKey) {
        TreeMap<String, Object> sorted = params == null ? new TreeMap<String, Object>() : new TreeMap<String, Object>(params);
        if (!TextUtils.isEmpty(appKey)) {
            sorted.put("appid", appKey);
        }
        return sign(sorted, body, signKey);
    }

    /** Adds the time and the sign to the parameters and returns them. */
    public static Hashtable<String, Object> sign(Hashtable<String, Object> params, String signKey, long time) {
        return sign(params, null, signKey, time);
    }

    /** As sign(params, signKey, time), with "appid" added first when an app key is given. */
    public static Hashtable<String, Object> sign(Hashtable<String, Object> params, String appKey, String signKey, long time) {
        if (params == null) {
            return null;
        }
        params.remove("sign");
        if (!TextUtils.isEmpty(appKey)) {
            params.put("appid", appKey);
        }
        params.put("_t", time);
        params.put("sign", getSign(signKey, params, null));
        return params;
    }

    public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String signKey, long time) {
        return sign(params, signKey, time);
    }

    public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String appKey, String signKey, long time) {
        return sign(params, appKey, signKey, time);
    }

    /** Signs the parameters of a request that sends them in its query. */
    public static Hashtable<String, Object> signGetParams(Hashtable<String, Object> params, String signKey, long time) {
        return sign(params, signKey, time);
    }

    /** Signs the parameters of a request that sends them as its form body. */
    public static Hashtable<String, Object> signPostParams(Hashtable<String, Object> params, String signKey, long time) {
        return sign(params, signKey, time);
    }

    /** The parameters as a URL-encoded form body, or null without parameters. */
    public static HttpEntity buildEntity(Map<String, ?> params) {
        if (params == null) {
            return null;
        }
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
        }
        try {
            return new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static HttpEntity buildPostEntity(Map<String, ?> params) {
        return buildEntity(params);
    }

    private static String sign(TreeMap<String, Object> sorted, String body, String signKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            String key = e.getKey();
            String value = e.getValue() == null ? null : String.valueOf(e.getValue());
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || "sign".equals(key)) {
                continue;
            }
            sb.append(key).append('=').append(value);
        }
        if (body != null) {
            sb.append(body);
        }
        if (signKey != null) {
            sb.append(signKey);
        }
        return Md5Utils.getMd5(sb.toString());
    }
}
