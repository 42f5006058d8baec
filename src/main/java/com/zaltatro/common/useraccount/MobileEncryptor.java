package com.zaltatro.common.useraccount;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.router.FragmentRouter;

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

    static final ConfigKey VERIFY_PAGE_URL = new ConfigKey("account_verify_page_url");

    /**
     * Opens the account service's verification page (setting account_verify_page_url) in the web
     * screen, with the page's values (user name, phone, e-mail, code, key, what was sent) as its
     * query; nothing opens without the setting.
     */
    public static void openVerifyPage(Activity activity, Bundle values) {
        String base = NetworkUtils.getKeyValuesOrDefault(VERIFY_PAGE_URL, "")[0];
        if (activity == null || TextUtils.isEmpty(base)) {
            return;
        }
        Uri.Builder url = Uri.parse(base).buildUpon();
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                if (value != null) {
                    url.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        Bundle args = new Bundle();
        args.putString("web_url", url.build().toString());
        args.putString("web_title", "身份验证");
        args.putBoolean("felxo_fragment_has_playing_bar", false);
        FragmentRouter.getInstance().start(activity, "kugou@common@KGFlexoWebActivity", args);
    }

    static final ConfigKey MERGE_PAGE_URL = new ConfigKey("account_merge_page_url");

    /**
     * Opens the account service's page that merges accounts by phone (setting account_merge_page_url)
     * the way openVerifyPage opens its page; nothing opens without the setting.
     */
    public static void startMergeAccount(Activity activity, Bundle values) {
        String base = NetworkUtils.getKeyValuesOrDefault(MERGE_PAGE_URL, "")[0];
        if (activity == null || TextUtils.isEmpty(base)) {
            return;
        }
        Uri.Builder url = Uri.parse(base).buildUpon();
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                if (value != null) {
                    url.appendQueryParameter(key, String.valueOf(value));
                }
            }
        }
        Bundle args = new Bundle();
        args.putString("web_url", url.build().toString());
        args.putBoolean("felxo_fragment_has_playing_bar", false);
        FragmentRouter.getInstance().start(activity, "kugou@common@KGFlexoWebActivity", args);
    }
}
