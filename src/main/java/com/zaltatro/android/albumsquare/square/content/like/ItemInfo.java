package com.zaltatro.android.albumsquare.square.content.like;

import com.zaltatro.common.network.ApiParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The query of the album-square article calls whose parameters travel in the URL: the user and
 * the device, signed over the empty JSON body "{}" that these calls send.
 */
public class ItemInfo {
    static final String EMPTY_BODY = "{}";

    public static String buildQueryString() {
        Map<String, String> params = ApiParams.create()
                .putUid("userid")
                .putToken("token")
                .signWithExtra(EMPTY_BODY)
                .getParams();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
