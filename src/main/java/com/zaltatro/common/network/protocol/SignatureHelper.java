package com.zaltatro.common.network.protocol;

import com.zaltatro.common.utils.Md5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The "sign" parameter of the app's signed requests: the MD5 of the signing key, the parameters
 * as "name=value" in name order, the body and the key again, in lower-case hex.
 */
public final class SignatureHelper {

    private SignatureHelper() {
    }

    /**
     * For key "K", parameters {b=2, a=1} and body "x" this hashes "Ka=1b=2xK". A null body counts
     * as empty; a null value as an empty one.
     */
    public static String sign(String key, Map<String, Object> params, String body) {
        StringBuilder text = new StringBuilder();
        text.append(key);
        if (params != null) {
            List<String> names = new ArrayList<String>(params.keySet());
            Collections.sort(names);
            for (String name : names) {
                Object value = params.get(name);
                text.append(name).append('=').append(value == null ? "" : value);
            }
        }
        if (body != null) {
            text.append(body);
        }
        text.append(key);
        return Md5Utils.getMd5(text.toString()).toLowerCase(Locale.US);
    }
}
