/*
 * Splits an int into four big-endian bytes, with the most significant byte in b[0].
 */
package com.g.crypto.util;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class IntBytes {
    static {
        SdkLoadIndicator_54.trigger();
    }

    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        // For negative n, n % 256 is negative, but the byte cast keeps only the low 8 bits. For
        // example, -1 gives four 0xFF bytes.
        b[3] = (byte) (n % 256);
        n >>= 8;
        b[2] = (byte) (n % 256);
        n >>= 8;
        b[1] = (byte) (n % 256);
        n >>= 8;
        b[0] = (byte) (n % 256);
        return b;
    }
}
