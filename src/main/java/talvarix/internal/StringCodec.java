package talvarix.internal;

import android.util.Base64;

import sdk.SdkMark;

/**
 * Bytes as text for stored values (Base64 on one line); decode gives null for text that isn't
 * Base64.
 */
@SdkMark(code = 58)
public final class StringCodec {
    private StringCodec() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
