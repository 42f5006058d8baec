package com.zaltatro.android.share.countersign.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

/**
 * Builds the query part of a web page address from a Bundle or a map. Values go in as the caller
 * gives them; callers encode what needs encoding.
 */
public class QueryStringBuilder {

    /** "?k1=v1&k2=v2", or "" when there is nothing to add. */
    public static String build(Bundle params) {
        return appendParams("", params);
    }

    public static String build(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                append(sb, e.getKey(), e.getValue());
            }
        }
        return sb.length() == 0 ? "" : "?" + sb;
    }

    public static String build(String url, Bundle params) {
        return appendParams(url, params);
    }

    public static String buildUrl(String url, Bundle params) {
        return appendParams(url, params);
    }

    /** The url with the params added after '?', or after '&' when it already holds a query. */
    public static String appendParams(String url, Bundle params) {
        String base = url == null ? "" : url;
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                append(sb, key, params.get(key));
            }
        }
        if (sb.length() == 0) {
            return base;
        }
        if (TextUtils.isEmpty(base) || !base.contains("?")) {
            return base + "?" + sb;
        }
        return base + (base.endsWith("?") || base.endsWith("&") ? "" : "&") + sb;
    }

    private static void append(StringBuilder sb, String key, Object value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(key).append('=').append(value == null ? "" : String.valueOf(value));
    }
}
