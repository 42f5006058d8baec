package com.zaltatro.android.ads.feev4;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.Md5Utils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the ad and splash requests: the common query parameters are joined as sorted "k=v" pairs
 * with no separator, the request body is appended, and the whole is hashed between two copies of
 * the sign key ("signkey" setting): md5(key + pairs + body + key), in lower case.
 */
public final class AdSignatureUtil {

    private AdSignatureUtil() {
    }

    /** The parameters as sorted "k=v" pairs joined with nothing between them; a null value gives "k=". */
    public static String joinParams(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            builder.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                builder.append(entry.getValue());
            }
        }
        return builder.toString();
    }

    public static String buildSignSource(Map<String, ?> params) {
        return joinParams(params);
    }

    public static String buildSignString(Map<String, ?> params) {
        return joinParams(params);
    }

    /** The signature of the source text: md5 of the sign key, the text and the key again. */
    public static String sign(String source) {
        String key = ConfigManager.getInstance().getConfigValue(ConfigKeys.signKey);
        if (key == null) {
            key = "";
        }
        String md5 = Md5Utils.getMd5(key + (source == null ? "" : source) + key, "UTF-8");
        return md5 == null ? null : md5.toLowerCase(Locale.US);
    }
}
