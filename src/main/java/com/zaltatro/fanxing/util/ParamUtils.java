package com.zaltatro.fanxing.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Request parameters in the forms the HTTP client takes. */
public final class ParamUtils {
    private ParamUtils() {
    }

    /** Each entry as a name and its text, in the map's order; a null value is sent as empty. */
    public static List<NameValuePair> toNameValuePairs(Map<String, ?> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue())));
            }
        }
        return pairs;
    }
}
