/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding, using a key given as a string and
 * an IV built from CryptMgr's deviceId. The Default variants supply that IV from getDefaultIv.
 * encryptAes pads or cuts the key to 32 bytes, while decryptAes uses the key bytes as given. An
 * empty key makes both directions pass the data through, and cipher failures return null.
 */
package com.zaltatro.svapm.core.statistics.cscc.util;

import android.text.TextUtils;

import com.zaltatro.svapm.common.log.LogUtil;
import com.zaltatro.svapm.core.statistics.cscc.CryptMgr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {


    /**
     * Returns the UTF-8 bytes of deviceId, zero-padded to 16 when shorter; for example, "abc"
     * gives 3 bytes then 13 zeros. Longer ids are returned whole, and only the first 16 bytes are
     * read. deviceId must be non-null, because only UnsupportedEncodingException is caught.
     */
    public static byte[] getDefaultIv() {
        String deviceId = CryptMgr.getInstance().deviceId;
        byte[] imeiBytes = null;
        try {
            imeiBytes = deviceId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (imeiBytes == null) {
            imeiBytes = new byte[16];
        } else if (imeiBytes.length < 16) {
            // 不足16字节时补零
            byte[] tempBuf = new byte[16];
            System.arraycopy(imeiBytes, 0, tempBuf, 0, imeiBytes.length);
            imeiBytes = tempBuf;
        }

        return imeiBytes;
    }

    public static String decryptDefault(String aesKey, byte[] data) {
        return decryptAes(aesKey, data, getDefaultIv());
    }

    /**
     * With an empty key the bytes are returned as UTF-8 text, matching encryptAes's pass-through.
     * The key bytes are not resized, so their UTF-8 length must be 16, 24 or 32 or init throws.
     * Any exception yields null.
     */
    public static String decryptAes(String aesKey, byte[] data, byte[] iv) {
        if (TextUtils.isEmpty(aesKey)) {
            LogUtil.error("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            try {
                return new String(data, "UTF-8");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

        }
        String result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Only iv bytes 0 to 15 are used, so iv must hold at least 16.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv, 0, 16));
            byte[] decryptedInfo = cipher.doFinal(data);
            result = new String(decryptedInfo, "UTF-8");
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    public static byte[] encryptDefault(String aesKey, byte[] data) {
        return encryptAes(aesKey, data, getDefaultIv());
    }


    /**
     * Returns data itself when the key is empty, and null when the cipher throws one of the caught
     * exceptions.
     */
    public static byte[] encryptAes(String aesKey, byte[] data, byte[] iv) {
        if (TextUtils.isEmpty(aesKey)) {
            LogUtil.error("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            return data;
        }
        byte[] resultBuf = null;
        try {
            byte[] keyBuf = aesKey.getBytes("UTF-8");
            // copyOf zero-pads or truncates the key to 32 bytes, so every key gives AES-256; for
            // example, "abc" becomes 3 bytes followed by 29 zeros.
            keyBuf = Arrays.copyOf(keyBuf, 32);
            SecretKeySpec keySpec = new SecretKeySpec(keyBuf, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv, 0, 16));

            // Padding rounds up to a whole 16-byte block: 20 input bytes give 32, and 16 give 32.
            resultBuf =  cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return resultBuf;
    }
}
