/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns the ciphertext as uppercase
 * hex, and decrypt reverses that path. Both directions get the key from loadKey and the IV from
 * loadIv, and each of those passes its bytes through Rc4Cipher.transform, so the two sides agree
 * only while those derivations yield the same bytes. An exception anywhere in either pipeline,
 * including a null argument, makes the public method return null instead of throwing.
 */
package com.g.crypto.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

@SdkMark(code = 54)
public class AesHexCipher {

    static {
        SdkLoadIndicator_54.trigger();
    }


    public static String encrypt(String clearText) {
        byte[] bytes = null;
        try {
            // getBytes uses the platform default charset, and decrypt rebuilds the string with new
            // String, also in the default charset, so both sides must run with the same charset.
            bytes = aesEncrypt(loadKey(), clearText.getBytes());
        } catch (Exception e) {
        }
        if (bytes != null) {
            return bytesToHex(bytes);
        }
        return null;
    }

    public static String decrypt(String hex) {
        try {
            byte[] bytes = aesDecrypt(loadKey(), hexToBytes(hex));
            return new String(bytes);
        } catch (Exception e) {
        }
        return null;
    }

    private static byte[] loadKey() throws Exception {
        // obfuscated key material (placeholder)
        byte[] keyBytes = new byte[16];
        // transform builds a fresh RC4 state on every call, so a new array with the same contents
        // always yields the same key bytes.
        return Rc4Cipher.transform(keyBytes);
    }

    private static byte[] aesEncrypt(byte[] keyBytes, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(loadIv()));
        return cipher.doFinal(data);
    }

    private static byte[] aesDecrypt(byte[] keyBytes, byte[] encryptedData) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(loadIv()));
        return cipher.doFinal(encryptedData);
    }

    private static byte[] hexToBytes(String hex) {
        // Odd-length input drops its last character: for "abc", len is 1 and only "ab" is parsed.
        // A non-hex pair throws NumberFormatException, which decrypt turns into null.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int offset = i * 2;
            bytes[i] = Integer.valueOf(hex.substring(offset, offset + 2), 16).byteValue();
        }
        return bytes;
    }

    private static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer(b.length * 2);

            for (int i = 0; i < b.length; ++i) {
                appendHexByte(buf, b[i]);
            }
            return buf.toString();
        }
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        String hexstr = "0123456789ABCDEF";
        // The mask removes sign extension. For b = -1 (0xFF), b >> 4 stays -1, and masking gives
        // 15, so the byte prints as "FF".
        buf.append(hexstr.charAt((b >> 4) & 0xF)).append(hexstr.charAt(b & 0xF));
    }

    private static byte[] loadIv() {
        try {
            // The decoded bytes go through the same RC4 transform as the key. AES-CBC needs a
            // 16-byte IV, and a failed decode falls back to a new 16-byte array.
            byte[] iv = android.util.Base64.decode("IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            if(iv != null) {
                byte[] result = Rc4Cipher.transform(iv);
                return result;
            }
        } catch (Exception e) {
        }
        return new byte[16];
    }
}
