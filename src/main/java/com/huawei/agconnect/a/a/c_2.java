package com.huawei.agconnect.a.a;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

/**
 * Lower-case hex of bytes, so that a digest can serve as part of a resource name.
 */
@SdkMark(code = 4)
final class c_2 {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    static {
        SdkLoadIndicator_4.trigger();
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
