/*
 * Decodes a standard Base64 string into bytes by turning each group of four characters into 24
 * bits and then into three bytes. Trailing '=' characters shorten the output array. The input must
 * be non-empty and its length a multiple of four.
 */
package com.zaltatro.common.config.a;

public class Base64Util {
    public static byte[] decode(String base64) {

        int length = base64.length();
        int count = 0;
        // Counts trailing '=' padding characters, which trims the output size below.
        while (base64.charAt(length - 1) == '=') {
            count++;
            length--;
        }

        // For "TWE=", 4 characters give 4*6/8 = 3 bytes, minus 1 for padding, so 2 bytes.
        byte[] bs = new byte[base64.length() * 6 / 8 - count];
        for (int index = 0, bsIndex = 0; index < base64.length(); index += 4, bsIndex += 3) {
            // Each character holds 6 bits, so the four values fill bits 23 through 0.
            int intData = (decodeChar(base64.charAt(index)) << 18) + (decodeChar(base64.charAt(index + 1)) << 12)
                    + (decodeChar(base64.charAt(index + 2)) << 6) + decodeChar(base64.charAt(index + 3));
            // The bound check stops before bytes that exist only because of padding.
            for (int j = 0; j < 3 && bsIndex + j < bs.length; j++) {
                bs[bsIndex + j] = (byte) ((intData >> (8 * (2 - j))) & 0xFF);
            }
        }
        return bs;
    }

    protected static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        if (c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        if (c >= '0' && c <= '9')
            return c - '0' + 52;
        if (c == '+')
            return 62;
        if (c == '/')
            return 63;
        if (c == '=')
            return 0;
        // Characters outside the Base64 alphabet map to -1.
        return -1;
    }

}
