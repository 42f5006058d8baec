package com.zaltatro.framework.mymusic.cloudlist.protocol.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding, as the cloud list requests and responses carry their
 * bodies: key and iv are the UTF-8 bytes of the strings that each request hands in (16, 24 or 32
 * bytes of key, 16 of iv). A failure throws an unchecked exception, which the callers catch.
 */
public class AesCipher {

    public static byte[] encrypt(String text, String charset, String key, String iv) {
        return run(Cipher.ENCRYPT_MODE, text.getBytes(Charset.forName(charset)), key, iv);
    }

    public static String decrypt(byte[] data, String charset, String key, String iv) {
        return new String(run(Cipher.DECRYPT_MODE, data, key, iv), Charset.forName(charset));
    }

    private static byte[] run(int mode, byte[] input, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
