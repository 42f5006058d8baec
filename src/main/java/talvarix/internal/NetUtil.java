package talvarix.internal;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;

import sdk.SdkMark;

/** Hex and Base64 codecs and the string comparisons the king-card order code uses. */
@SdkMark(code = 58)
public final class NetUtil {
    private NetUtil() {
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /** The bytes of a Base64 string an order result carries. */
    public static byte[] decodeBytes(String data) {
        return data == null ? null : Base64.decode(data, Base64.DEFAULT);
    }

    /** A and b differ; null and "" count as the same. */
    public static boolean isDifferent(String a, String b) {
        return !TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    /** Both IMSIs are known and the same. */
    public static boolean equalsImsi(String a, String b) {
        return !TextUtils.isEmpty(a) && a.equals(b);
    }

    /** The configured value as the page reads it: "" when unset. */
    public static String getNetInfo(String value) {
        return value == null ? "" : value;
    }
}
