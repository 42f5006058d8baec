package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

/**
 * Turns an encrypted request body into the text that the music cloud's services take: its bytes
 * in Base64, on one line.
 */
public class RequestEncoder {

    private RequestEncoder() {
    }

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
