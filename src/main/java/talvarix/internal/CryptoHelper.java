/*
 * Turns strings and byte arrays into Base64 text of encrypted bytes, and turns that text back
 * again. The static encode and decode pair converts text through GBK and always calls XxteaUtils
 * with a null key. The instance methods use the cipher field when it is set and otherwise make the
 * same XxteaUtils call. Every method swallows exceptions and reports failure as null, so callers
 * must treat null as "could not convert".
 */
package talvarix.internal;

import android.text.TextUtils;
import android.util.Base64;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CryptoHelper {

    /**
     * Optional cipher. While it is null, encryptBytes and decryptBytes call XxteaUtils with a null
     * key, so data only reads back under the same cipher setting it was written with.
     */
    public ByteCryptor cipher = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public CryptoHelper() {
    }


    /**
     * 1.将传入的字符串用GBK编码转成字节数组
     * 2.对字节数组进行加密，并转成Base64字符串
     * <p>
     * Encodes a string for storage.
     */
    public static String encode(String encode) {
        // Null or empty input is returned unchanged rather than encrypted, so an empty value
        // round-trips through decode as itself.
        if (TextUtils.isEmpty(encode)) {
            return encode;
        }

        String result = null;
        try {
            byte[] buf = encode.getBytes("gbk");
            buf = XxteaUtils.encrypt(buf, null);
            if (buf != null) {
                // Base64.DEFAULT breaks long output into lines, and decode uses the same flag so
                // those line breaks are accepted on the way back.
                result = Base64.encodeToString(buf, Base64.DEFAULT);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Decodes a stored string.
     * 对从存储中获得的字符串进行解密的方法
     * 1.将存储中的字符串用Base64解码成字节数组
     * 2.解密字节数组
     * 3.将字节数组转成GBK字符串
     */
    public static String decode(String encodedStr) {
        if (TextUtils.isEmpty(encodedStr)) {
            return encodedStr;
        }

        String result = null;
        try {
            byte[] buf = Base64.decode(encodedStr, Base64.DEFAULT);
            buf = XxteaUtils.decrypt(buf, null);
            if (buf != null) {
                result = new String(buf, "gbk");
            }
        } catch (Exception e) {
        }

        return result;
    }

    public final String encryptText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = null;
        try {
            byte[] buf = Encoder.toBytes(text);
            result = encryptBytes(buf);
        } catch (Exception ignore) {
        }
        return result;
    }

    public final String encryptBytes(byte[] buf) {
        String encrypted = null;
        try {
            if (buf == null) {
                return null;
            }

            if (this.cipher == null) {
                buf = XxteaUtils.encrypt(buf, null);
            } else {
                buf = this.cipher.encrypt(buf);
            }

            if (buf != null) {
                encrypted = Base64.encodeToString(buf, Base64.DEFAULT);
            }
        } catch (Exception e) {
        }
        return encrypted;
    }

    public final byte[] decryptBytes(String entry) {
        byte[] result = null;
        // Unlike decode, empty input gives null here, not the input itself.
        if (TextUtils.isEmpty(entry)) {
            return null;
        }

        try {
            byte[] buf = Base64.decode(entry, Base64.DEFAULT);
            if (this.cipher == null) {
                result = XxteaUtils.decrypt(buf, null);
            } else {
                result = this.cipher.decrypt(buf);
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    public final String decryptText(String encStr) {
        String result = null;
        try {
            // Empty or undecodable input already yields null from decryptBytes, so Encoder only
            // ever turns non-null bytes back into text.
            byte[] buf = decryptBytes(encStr);
            if (buf != null) {
                result = Encoder.toText(buf);
            }
        } catch (Exception ignore) {
        }
        return result;
    }
}
