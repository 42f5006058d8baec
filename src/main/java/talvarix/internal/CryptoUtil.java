package talvarix.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import sdk.SdkMark;

/**
 * The digest and the cipher of the SDK's local caches: an MD5 hex for keys, and XxteaUtils with the
 * default (null) key, as XxteaCryptor uses it, in Base64 for cached values. The default key hands
 * on to the native TccCryptor; without its library encrypt and decrypt give null.
 */
@SdkMark(code = 58)
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return NetUtil.bytesToHex(md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        byte[] enc = XxteaUtils.encrypt(plain.getBytes(StandardCharsets.UTF_8), null);
        return enc == null ? null : Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    public static String decrypt(String cipher) {
        if (cipher == null) {
            return null;
        }
        byte[] dec = XxteaUtils.decrypt(Base64.decode(cipher, Base64.NO_WRAP), null);
        return dec == null ? null : new String(dec, StandardCharsets.UTF_8);
    }
}
