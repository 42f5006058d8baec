package com.zaltatro.framework.statistics.kpi;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * What KPI uploads share with the files they write.
 */
public class KpiUploader {

    /** RSA encryption of KPI values with a public key. */
    public static class KpiCrypto {
        /**
         * Encrypts the text (UTF-8) with the Base64 X.509 RSA public key and returns the result in
         * Base64, or null when the key or the text cannot be used.
         */
        public static String encryptByPublicKey(String text, String base64PublicKey) {
            if (text == null || base64PublicKey == null) {
                return null;
            }
            try {
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
