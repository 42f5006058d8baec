/*
 * Byte-length truncation of strings in a chosen charset, plus null-tolerant empty checks and
 * integer parsing with a default.
 */
package com.zaltatro.fanxing.core.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /**
     * Cuts {@code originStr} to at most {@code maxBytes} bytes in the given charset,
     * keeping the start when {@code fromStart} is set and the end otherwise.
     */
    public static String subStringByByteLength(String originStr, String charsetName, int maxBytes, boolean fromStart) throws UnsupportedEncodingException {
        String substring;
        // Blank or whitespace-only input returns "" before the charset is checked.
        if (originStr == null || "".equals(originStr.trim())) {
            return "";
        }
        if (charsetName == null || "".equals(charsetName)) {
            throw new UnsupportedEncodingException("subStrByByteLen方法，必须指定编码格式");
        }
        byte[] bytes = originStr.getBytes(charsetName);
        if (maxBytes <= 0) {
            return "";
        }
        if (maxBytes >= bytes.length) {
            return originStr;
        }
        if (fromStart) {
            // Decoding a cut multi-byte character can add a replacement char, so the count may be
            // one too high; the byte check below then drops one char. Example in UTF-8: "中文" is 6
            // bytes, maxBytes 4 decodes to 2 chars, "中文" exceeds 4 bytes, so the result is "中".
            int endIndex = new String(bytes, 0, maxBytes, charsetName).length();
            substring = originStr.substring(0, endIndex);
            if (substring != null && !"".equals(substring.trim())) {
                if (substring.getBytes(charsetName).length > maxBytes) {
                    substring = originStr.substring(0, endIndex - 1);
                }
            }
        } else {
            // Decodes the leading bytes that must be dropped, plus one, to find where the kept
            // tail starts. Example in UTF-8: "中文" with maxBytes 4 decodes 3 bytes to 1 char, so
            // the start is 0; "中文" exceeds 4 bytes, so the result is "文".
            int startIndex = new String(bytes, 0, (bytes.length - maxBytes) + 1, charsetName).length() - 1;
            substring = originStr.substring(startIndex);
            if (substring != null && !"".equals(substring.trim())) {
                if (substring.getBytes(charsetName).length > maxBytes) {
                    substring = originStr.substring(startIndex + 1);
                }
            }
        }
        return substring;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or non-integer text gives defaultValue.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
