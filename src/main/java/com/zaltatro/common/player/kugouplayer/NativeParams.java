package com.zaltatro.common.player.kugouplayer;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;

import java.util.Map;

/**
 * The parameters that the player's native side signs requests with: the signed-in user's token
 * (setToken, after each sign-in), and the encrypted form of a set of values that the account
 * requests send (as JSON, encrypted with the account server's key, setting user_encrypt_key).
 */
public class NativeParams {
    private static volatile String token = "";

    public static void setToken(String newToken) {
        token = newToken == null ? "" : newToken;
    }

    /** The values (client time and token of a token sign-in) encrypted for the account server. */
    public static String encryptWithT0(Map values) {
        return getEncryptText(values);
    }

    /** The values encrypted for the account server. */
    public static String getEncryptText(Map values) {
        return ParamEncryptor.encrypt(UserAccountUtils.toJson(values),
                ConfigManager.getInstance().getConfig(ConfigKeys.USER_ENCRYPT_KEY));
    }
}
