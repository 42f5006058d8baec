package com.zaltatro.fanxing.core.common.encrypt;

import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device ids that live-service reports carry, when the config turns it on
 * ("fanxing.ums_encrypt_key", an AES key of 16 characters); the result is Base64 text.
 */
public class EncryptHelper {
    static final ConfigKey KEY = new ConfigKey("fanxing.ums_encrypt_key");
    private static final EncryptHelper INSTANCE = new EncryptHelper();

    public static EncryptHelper getInstance() {
        return INSTANCE;
    }

    private String key() {
        return ConfigManager.getInstance().getString(KEY);
    }

    public boolean isEnabled() {
        String key = key();
        return key != null && key.length() == 16;
    }

    /** The parameters as one JSON object, encrypted like encrypt(String). */
    public String encrypt(java.util.Map<String, ?> params) {
        return encrypt(params == null ? null : new org.json.JSONObject(params).toString());
    }

    /** The text encrypted; the text itself when encryption is off or fails. */
    public String encrypt(String text) {
        if (text == null || !isEnabled()) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLog.e(e);
            return text;
        }
    }
}
