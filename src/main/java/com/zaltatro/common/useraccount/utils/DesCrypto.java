package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.utils.DebugLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over Base64 text, used to keep account values such as the bound phone
 * number out of plain sight in the preferences.
 */
public class DesCrypto {

    /** The key that the account values are kept under on this device. */
    public static final String KEY = "rmxacct1";

    public static String encrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    /** The plain text, or null when the text can't be decrypted with this key. */
    public static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        SecretKey secret = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secret);
        return cipher;
    }
}
