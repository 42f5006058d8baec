/*
 * Decrypts AES data with a key derived from a string, trying CBC first and falling back to ECB
 * when CBC fails. decryptHexString is the entry point: it parses hex into bytes, decrypts them and
 * decodes the result as UTF-8. Failures print a stack trace and produce null instead of throwing.
 */
package com.zaltatro.android.security;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    @Deprecated
    private static String ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";


    /**
     * A null key counts as empty, and the text is right-padded with '0' or cut to exactly 32
     * characters before UTF-8 encoding. For example, "abc" becomes "abc" followed by 29 zeros.
     */
    private static SecretKeySpec makeKeySpec(String str){
        if (str == null) {
            str = "";
        }
        StringBuffer stringBuffer = new StringBuffer(32);
        stringBuffer.append(str);
        while (stringBuffer.length() < 32) {
            stringBuffer.append("0");
        }
        if (stringBuffer.length() > 32) {
            stringBuffer.setLength(32);
        }
        byte[] bArr = null;
        try {
            bArr = stringBuffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return new SecretKeySpec(bArr, "AES");
    }

    private static IvParameterSpec makeIv(String str){
        // The IV bytes come from the platform default charset.
        return new IvParameterSpec(str.getBytes());
    }

    public static byte[] decrypt(byte[] bArr, String str){
        byte[] bArr2;
        try {
            // Any failure in the ECB attempt, or while building the key, ends in the outer catch
            // with a null return, which decryptHexString passes on.
            SecretKeySpec makeKeySpec = makeKeySpec(str);
            try {
                Cipher instance = Cipher.getInstance(CBC_TRANSFORMATION);
                instance.init(Cipher.DECRYPT_MODE, makeKeySpec, makeIv("3290a1d35e5f42f5"));
                bArr2 = instance.doFinal(bArr);
            } catch (Exception e2) {
                e2.printStackTrace();
                // fall back to ECB for data that was not written in CBC mode
                Cipher instance2 = Cipher.getInstance(ECB_TRANSFORMATION);
                instance2.init(Cipher.DECRYPT_MODE, makeKeySpec);
                bArr2 = instance2.doFinal(bArr);
            }
            return bArr2;
        } catch (Exception e4) {
            e4.printStackTrace();
            return null;
        }
    }

    public static String decryptHexString(String str, String str2) {
        byte[] hexToBytes = null;
        try{
            // A malformed hex digit makes parseInt throw; the exception is caught here, leaving
            // hexToBytes null when it is passed to decrypt.
            hexToBytes = hexToBytes(str);
        }catch (Exception e){
            e.printStackTrace();
        }

        byte[] decrypt = decrypt(hexToBytes, str2);
        if (decrypt == null) {
            return null;
        }
        String str3 = null;
        try {
            // If decoding fails, str3 stays null and null is returned.
            str3 = new String(decrypt, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return str3;
    }

    /**
     * Reads two hex digits per byte and ignores a trailing odd digit: "0aff" gives {0x0a, (byte)
     * 0xff}. A null input, or one shorter than two characters, gives an empty array.
     */
    private static byte[] hexToBytes(String str) {
        if (str == null || str.length() < 2) {
            return new byte[0];
        }
        String toLowerCase = str.toLowerCase();
        byte[] bArr = new byte[(toLowerCase.length() / 2)];
        for (int i = 0; i < bArr.length; i++) {
            int i2 = i * 2;
            bArr[i] = (byte) (Integer.parseInt(toLowerCase.substring(i2, i2 + 2), 16) & 255);
        }
        return bArr;
    }
}
