package com.zaltatro.svapm.common.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Reads the configuration that the APM SDK keeps in its preferences as Base64 text.
 */
public class FlowZoneUtils {
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64: " + e.getMessage(), e);
        }
    }
}
