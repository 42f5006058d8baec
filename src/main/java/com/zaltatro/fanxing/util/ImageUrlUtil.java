package com.zaltatro.fanxing.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Picture and link addresses that the live-room server sends. An address may come without a
 * scheme ("//host/path"); the server's links come percent-encoded.
 */
public class ImageUrlUtil {

    /** A full address for the picture at url: one without a scheme gets "https:". */
    public static String resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        return trimmed;
    }

    public static String resolveUrl(String url) {
        return resolve(url);
    }

    public static String format(String url) {
        return resolve(url);
    }

    public static String formatUrl(String url) {
        return resolve(url);
    }

    public static String normalizeUrl(String url) {
        return resolve(url);
    }

    public static String getFullUrl(String url) {
        return resolve(url);
    }

    public static String toFullUrl(String url) {
        return resolve(url);
    }

    public static String toImageUrl(String url) {
        return resolve(url);
    }

    /** The text that the percent-encoded value stands for. */
    public static String decodeUrl(String value) {
        return TextUtils.isEmpty(value) ? value : Uri.decode(value);
    }

    public static String convert(String value) {
        return decodeUrl(value);
    }
}
