package com.zaltatro.fanxing.allinone.base.fastream.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The stream addresses of a room whose room info has encryptMode 1 come Base64-encoded (UTF-8
 * text); decode gives the plain address back. Text that isn't Base64 is returned as it came.
 */
public final class StreamStrings {

    private StreamStrings() {
    }

    public static String decode(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
