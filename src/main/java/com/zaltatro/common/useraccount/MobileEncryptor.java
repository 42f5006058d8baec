package com.zaltatro.common.useraccount;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

/**
 * A phone number as the account requests send it (encrypted with the account server's key,
 * setting user_encrypt_key) and as the screens show it (middle digits hidden).
 */
public class MobileEncryptor {

    public static String encrypt(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        return ParamEncryptor.encrypt(mobile, ConfigManager.getInstance().getConfig(ConfigKeys.USER_ENCRYPT_KEY));
    }

    /** 13812345678 shows as 138****5678; a number of fewer than 7 digits shows as it is. */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        int end = mobile.length() - 4;
        StringBuilder sb = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < end; i++) {
            sb.append('*');
        }
        return sb.append(mobile.substring(end)).toString();
    }
}
