package talvarix.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import sdk.SdkMark;

/** Cache keys made from a phone number: its MD5 in hex, so the number itself is not stored. */
@SdkMark(code = 58)
public final class KeyUtil {
    private KeyUtil() {
    }

    public static String keyOf(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
