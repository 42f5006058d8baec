package com.zaltatro.svapm.core.common.util;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.svapm.common.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts data for the server with its RSA public key (Base64 of the X.509 encoding), so that only
 * the server reads the key material sent in it.
 */
public class EncryptUtil {

    /** Returns the cipher text, or null when the key is missing or unusable. */
    public static byte[] encrypt(String publicKey, String data) {
        if (TextUtils.isEmpty(publicKey) || data == null) {
            LogUtil.error("BLUE", "EncryptUtil.encrypt: no public key");
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 takes at most the modulus length less 11 bytes per block.
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < plain.length; off += block) {
                out.write(cipher.doFinal(plain, off, Math.min(block, plain.length - off)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtil.error("BLUE", "EncryptUtil.encrypt failed: " + e);
            return null;
        }
    }
}
