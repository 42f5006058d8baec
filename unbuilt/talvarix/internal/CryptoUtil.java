package talvarix.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import sdk.SdkMark;

/**
 * The digest and the cipher of the SDK's local caches: an MD5 hex for keys; cached values go
 * through CryptoHelper's stored-string encoding (XXTEA with the default key, then Base64). The
 * default key hands on to the native TccCryptor; without its library both give null.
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
        return CryptoHelper.encode(plain);
    }

    public static String decrypt(String cipher) {
        return CryptoHelper.decode(cipher);
    }
}
