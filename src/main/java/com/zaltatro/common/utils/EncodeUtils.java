package com.zaltatro.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding and decoding of parameter values.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    /** The text URL-encoded in the charset; "" for null. */
    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e);
            return text;
        }
    }

    public static String encode(String text) {
        return encode(text, "UTF-8");
    }

    /** The bytes (cipher text, say) in Base64 without line breaks, as a request carries them; "" for null. */
    public static String encode(byte[] data) {
        return data == null ? "" : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String urlEncode(String text) {
        return encode(text, "UTF-8");
    }

    /** The URL-encoded text decoded (UTF-8); the text as it is when it doesn't decode. */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            DebugLog.e(e);
            return text;
        }
    }
}
