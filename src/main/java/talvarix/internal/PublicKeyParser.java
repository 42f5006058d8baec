package talvarix.internal;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import sdk.SdkMark;

/** The server's public key, given as the Base64 body of a PEM block, as the key's bytes. */
@SdkMark(code = 58)
public final class PublicKeyParser {
    private PublicKeyParser() {
    }

    public static byte[] parse(String base64Key) throws ParseException2, UnsupportedEncodingException {
        try {
            return Base64.decode(base64Key.getBytes("US-ASCII"), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new ParseException2("bad public key: " + e.getMessage());
        }
    }
}
