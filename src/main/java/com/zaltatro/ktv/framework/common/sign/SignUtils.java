package com.zaltatro.ktv.framework.common.sign;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the sing-along (KTV) requests: the MD5 of the parameters' "key=value" pairs in key order,
 * followed by the configured KTV sign key. The "sign" entry itself is never part of the input.
 */
public class SignUtils {

    /** Signs every parameter, the user's pid and token included. */
    public static String sign(Map<?, ?> params) {
        return sign(params, null);
    }

    public static String getSign(Map<?, ?> params) { return sign(params); }
    public static String createSign(Map<?, ?> params) { return sign(params); }

    /** Signs the plugin's basic parameters, which carry no user. */
    public static String signBasic(Map<?, ?> params) {
        return sign(params, null);
    }

    /** Signs a request that is made without the user's token. */
    public static String signWithoutToken(Map<?, ?> params) {
        return sign(params, "token");
    }

    private static String sign(Map<?, ?> params, String skippedKey) {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            sorted.put(String.valueOf(e.getKey()), e.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            String key = e.getKey();
            if ("sign".equals(key) || key.equals(skippedKey)) {
                continue;
            }
            sb.append(key).append('=').append(e.getValue());
        }
        sb.append(ConfigManager.getInstance().getString(ConfigKeys.KTV_SIGN_KEY));
        return Md5Utils.getMd5(sb.toString());
    }
}
