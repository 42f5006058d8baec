package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

import com.zaltatro.common.utils.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the parameters of a request for its server, as hex text: with an AES key (16, 24 or 32
 * characters, as PasswordCrypto does) or, when the key is a server's RSA public key (Base64), with
 * that key.
 */
public class ParamEncryptor {

    public static String encrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        int n = key.length();
        if (n == 16 || n == 24 || n == 32) {
            return PasswordCrypto.encrypt(text, key);
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }
}
