package talvarix.internal;

import pelmelix.common.lib.TccCryptor;

import sdk.SdkMark;

/**
 * XXTEA over byte arrays. The data's length is stored in the cipher text, so decrypt gives back
 * the exact bytes. A key is 16 bytes (shorter ones are padded with zeros, longer ones cut). A null
 * key means the SDK's built-in key, which only its native cipher (TccCryptor) holds: without that
 * library the call gives null.
 */
@SdkMark(code = 58)
public final class XxteaUtils {
    private static final int DELTA = 0x9E3779B9;

    private XxteaUtils() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        if (key == null) {
            try {
                return TccCryptor.encrypt(data, null);
            } catch (Throwable e) {
                return null;
            }
        }
        int[] v = toInts(data, true);
        encryptBlock(v, toInts(fixKey(key), false));
        return toBytes(v, false);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            return data;
        }
        if (key == null) {
            try {
                return TccCryptor.decrypt(data, null);
            } catch (Throwable e) {
                return null;
            }
        }
        if (data.length % 4 != 0 || data.length < 8) {
            return null;
        }
        int[] v = toInts(data, false);
        decryptBlock(v, toInts(fixKey(key), false));
        return toBytes(v, true);
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixed = new byte[16];
        System.arraycopy(key, 0, fixed, 0, Math.min(16, key.length));
        return fixed;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static void encryptBlock(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n], y, sum = 0, e, p;
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
    }

    private static void decryptBlock(int[] v, int[] k) {
        int n = v.length - 1;
        int z, y = v[0], e, p;
        int sum = (6 + 52 / (n + 1)) * DELTA;
        while (sum != 0) {
            e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
    }

    /** Little-endian words; withLength appends the byte count as a last word. */
    private static int[] toInts(byte[] data, boolean withLength) {
        int words = (data.length + 3) >>> 2;
        int[] result = new int[withLength ? Math.max(words, 1) + 1 : words];
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        if (withLength) {
            result[result.length - 1] = data.length;
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean withLength) {
        int n = data.length << 2;
        if (withLength) {
            int m = data[data.length - 1];
            if (m < 0 || m > n - 4) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
