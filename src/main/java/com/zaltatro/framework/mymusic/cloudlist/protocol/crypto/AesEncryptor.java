package com.zaltatro.framework.mymusic.cloudlist.protocol.crypto;

import android.util.Base64;

import com.zaltatro.common.utils.Md5Utils;

/**
 * Encrypts a request parameter with a configured secret: the MD5 hex of the secret gives the AES
 * key (its first 16 characters) and iv (its last 16), and the cipher text goes out in Base64.
 */
public class AesEncryptor {

    public static String encrypt(String text, String secret) {
        String md5 = Md5Utils.getMd5(secret == null ? "" : secret);
        byte[] data = AesCipher.encrypt(text, "UTF-8", md5.substring(0, 16), md5.substring(16, 32));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
