/*
 * Static helpers that reshape a PEM public key, check ChunkMessage results, and compress a payload
 * while recording the choice in a ClientSettings bit. They also wrap a CipherProvider so that any
 * failure becomes a null result.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CryptoUtils {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static String formatPublicKey(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("public key must not be empty: " + key);
        }

        if (!key.startsWith("-----BEGIN PUBLIC KEY-----")) {
            return key;
        } else {
            StringBuilder keybuilder = new StringBuilder();
            if (key.endsWith("\n")) {
                key = key.substring(0, key.length() - 1);
            }
            String[] keyStrings = key.split("\\n");
            if (keyStrings != null && keyStrings.length == 6) {
                for (int i = 1; i <= 4; ++i) {
                    keybuilder.append(keyStrings[i]);
                }
                return keybuilder.toString();
            } else {
                throw new IllegalArgumentException("bad format public key: " + key);
            }
        }
    }

    public static boolean isErrorResult(ChunkMessage chunk) {
        return chunk != null && (chunk.timeout != 0);
    }

    /**
     * Only payloads longer than 50 bytes are compressed, and the result is kept only if it is
     * smaller, in which case bit 0 of settings.timeoutSeconds is cleared. In every other case the
     * bit is set and the input is returned. Any exception gives null.
     */
    public static byte[] tryCompress(byte[] orignal, ClientSettings settings) {
        try {
            if (orignal != null) {
                // 只有长度大于50的数据才需要压缩
                if (orignal.length > 50) {
                    byte[] compressed = ZlibUtil.compress(orignal);
                    if (compressed != null && compressed.length < orignal.length) {
                        settings.timeoutSeconds &= ~1;
                        return compressed;
                    }
                }
            }
            settings.timeoutSeconds |= 1;
        } catch (Exception e) {
            orignal = null;

        }
        return orignal;

    }


    /**
     * Null or empty input is returned as it is, without calling the provider. Any Throwable from
     * decrypt, errors included, becomes a null return.
     */
    public static byte[] decryptSafe(byte[] raw, byte[] ticket, CipherProvider pro) {
        if (raw == null || raw.length == 0) {
            return raw;
        }
        try {
            return pro.decrypt(raw, ticket);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * True only for a non-error chunk whose header is present with a non-zero first field.
     */
    public static boolean hasCachedData(ChunkMessage chunk) {
        return chunk != null && (
                (CryptoUtils.isErrorResult(chunk) == false)
                        && ((chunk.header != null) && chunk.header.timestamp != 0));
    }

    public static byte[] encryptSafe(byte[] raw, byte[] ticket, CipherProvider pro) {
        if (raw == null || raw.length == 0)
            return raw;

        try {
            return pro.encrypt(raw, ticket);
        }
        catch (Throwable ex) {
            return null;
        }
    }
}
