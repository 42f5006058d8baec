package talvarix.internal;

import java.nio.charset.StandardCharsets;

import sdk.SdkMark;

/** Text and bytes for the protocol: UTF-8 both ways, hex keys, and fields that may be null. */
@SdkMark(code = 58)
public final class Encoder {
    private Encoder() {
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** A field's text as it is sent: "" for a missing value. */
    public static String encode(String text) {
        return text == null ? "" : text;
    }

    /** A key given in hex (two digits a byte) as its bytes. */
    public static byte[] toKeyBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
