package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text for the account data that is kept in preferences or handed to web pages and shares
 * (encode), and back to bytes (decode).
 */
public class UserAccountUrlUtils {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The bytes of a Base64 text; an empty array when the text is null or not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** The bytes of a URL-safe Base64 text ('-' and '_'); an empty array when the text is null or not Base64. */
    public static byte[] decodeUrlSafe(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(text, Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
