package com.zaltatro.svapm.common.utils;

/**
 * Text helpers of the device id code.
 */
public class MiniAppStackManager {
    /** The hex digits of the text, lower-cased, with anything else left out. */
    public static String toHex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toLowerCase().toCharArray()) {
            if (Character.digit(c, 16) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
